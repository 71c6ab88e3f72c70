/*
 * Suspends until a Play services Task finishes. A task that is already complete returns or throws
 * at once. Otherwise a completion listener, run inline by DirectExecutor, resumes the coroutine.
 */
package app.tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T {
    return if (isComplete) {
        when {
            exception != null -> throw exception!!
            isCanceled -> throw CancellationException("Task $this was cancelled normally.")
            else -> result
        }
    } else {
        suspendCancellableCoroutine { cont -> addOnCompleteListener(DirectExecutor, TaskResumeListener<T>(cont)) }
    }
}
