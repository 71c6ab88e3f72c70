/*
 * Receives the gallery save result on the main thread and runs the shared success action for any
 * value, true or false.
 */
package app.json

import app.actions.SaveSuccessRunnable
import com.simple.common.rx.CallbackObserver

internal class SaveResultObserver : CallbackObserver<Boolean>() {
    private val onDone: Runnable = SaveSuccessRunnable.INSTANCE

    override fun onNext(saved: Boolean) {
        onDone.run()
    }
}
