/*
 * Runs a task on the RxJava io scheduler and reports its outcome on the Android main thread
 * through optional callbacks.
 */
package app.json

import com.simple.common.rx.CallbackObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object BackgroundTask {
    /**
     * 后台执行任务
     */
    fun runInBackground(
        task: Runnable,
        onSuccess: Runnable?,
        onFailure: Runnable?
    ) {
        // The single dummy item carries the work. map runs the task on an io thread. An exception
        // from the task becomes onError and runs onFailure. Normal completion reaches onNext and
        // runs onSuccess. Both callbacks run after observeOn switches to the main thread.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(object : Function<String, String> {
                override fun apply(s: String): String {
                    task.run()
                    return ""
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CallbackObserver<String>() {
                override fun onNext(result: String) {
                    onSuccess?.run()
                }

                override fun onError(e: Throwable) {
                    onFailure?.run()
                }
            })
    }
}
