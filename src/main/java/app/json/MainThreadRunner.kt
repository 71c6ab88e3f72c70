/*
 * Posts runnables to a Handler bound to the main looper, with an immediate path for zero delay and
 * removal of pending posts.
 */
package app.json

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    private val handler: Handler
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        // A zero delay runs the runnable at once on the calling thread, not through the handler,
        // so cancel cannot stop it.
        if (delayMillis == 0L) {
            runnable.run()
            return
        }
        handler.postDelayed(runnable, delayMillis)
    }

    fun cancel(runnable: Runnable?) {
        handler.removeCallbacks(runnable!!)
    }

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    init {
        handler = Handler(Looper.getMainLooper())
    }
}
