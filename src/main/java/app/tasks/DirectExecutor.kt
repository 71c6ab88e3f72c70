package app.tasks

import java.util.concurrent.Executor

/**
 * An executor that directly calls Runnable.run().
 */
internal object DirectExecutor : Executor {
    /**
     * Runs inline on whichever thread calls execute; nothing is queued.
     */
    override fun execute(runnable: Runnable) = runnable.run()
}
