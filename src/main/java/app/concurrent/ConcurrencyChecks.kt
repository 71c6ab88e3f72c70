/*
 * Guard helpers that throw when a precondition fails: each returns normally or throws
 * IllegalStateException or IllegalArgumentException with a fixed message, and requireSegment
 * builds on isSentinel.
 */
package app.concurrent

import app.ads.TrackedAdSession
import app.naming.NamedValue
import kotlinx.coroutines.internal.d_2
import kotlinx.coroutines.internal.y_2

object ConcurrencyChecks {
    @JvmStatic
    fun createCoroutineName(name: String): NamedValue = NamedValue(name)

    /**
     * Uses reference identity (===), so only the exact object returned by d_2.a() counts as the
     * sentinel.
     */
    @JvmStatic
    fun isSentinel(value: Any?): Boolean = value === d_2.a()

    @JvmStatic
    fun requireSegment(state: Any?): y_2 {
        if (isSentinel(state)) {
            throw IllegalStateException("Does not contain segment".toString())
        }
        // Reached only for non-sentinel states; a value of any other type fails this cast with
        // ClassCastException.
        return state as y_2
    }

    @JvmStatic
    fun checkAdSessionNotFinished(session: TrackedAdSession) {
        if (session.isFinished()) {
            throw IllegalStateException("AdSession is finished")
        }
    }

    @JvmStatic
    fun checkArgumentNotNull(value: Any?, message: String?) {
        if (value == null) {
            throw IllegalArgumentException(message)
        }
    }

    @JvmStatic
    fun checkPositiveParallelism(parallelism: Int) {
        if (parallelism < 1) {
            throw IllegalArgumentException(
                StringBuilder().append("Expected positive parallelism level, but got ")
                    .append(parallelism).toString()
            )
        }
    }
}
