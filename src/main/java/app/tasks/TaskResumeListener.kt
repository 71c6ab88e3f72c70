/*
 * Carries a Task's outcome into a suspended coroutine. A failure resumes it with the exception, a
 * cancellation cancels it, and a success resumes it with the result.
 */
package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * [OnCompleteListener] to obtain data or errors from [Task].
 */
internal class TaskResumeListener<TResult>(
    private val continuation: CancellableContinuation<TResult>
) : OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        val exception = task.exception
        // The exception is checked before isCanceled, so a task that reports both is treated as
        // failed.
        if (exception == null) {
            @Suppress("UNCHECKED_CAST")
            if (task.isCanceled) continuation.cancel()
            else continuation.resume(task.result as TResult)
        } else continuation.resumeWithException(exception)
    }
}
