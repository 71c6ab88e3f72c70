package app.sign

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.simple.common.AppSetting
import com.simple.common.model.library.SignItem
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.observers.QueueDrainObserver
import io.reactivex.rxjava3.operators.SimplePlainQueue
import io.reactivex.rxjava3.operators.SimpleQueue
import java.util.Calendar

object SignUtils {

    /**
     * Returns true when the drain loop has to stop: either it was cancelled
     * (queue cleared, resource disposed) or it is done with an empty queue.
     */
    @JvmStatic
    fun checkQueueTerminated(
        done: Boolean,
        empty: Boolean,
        observer: Observer<*>,
        queue: SimpleQueue<*>,
        disposable: Disposable?,
        queueDrain: QueueDrainObserver<*, *, *>
    ): Boolean {
        // This branch uses disposable!!, so a null disposable here throws NullPointerException
        // after the queue is cleared.
        if (queueDrain.cancelled()) {
            queue.clear()
            disposable!!.dispose()
            return true
        }
        // On this branch the disposable is optional and the observer always gets onComplete.
        if (done && empty) {
            if (disposable != null) {
                disposable.dispose()
            }
            observer.onComplete()
            return true
        }
        return false
    }

    /**
     * Delivers queued values to the observer until the queue is empty and
     * no further work was signalled.
     */
    @JvmStatic
    fun <U : Any, V : Any> drainQueue(
        queue: SimplePlainQueue<U>,
        observer: Observer<in V>,
        disposable: Disposable?,
        queueDrain: QueueDrainObserver<*, U, V>
    ) {
        // missed starts at 1. The drain ends only when queueDrain.g(-missed) returns 0; otherwise
        // termination is checked again and the queue is drained again.
        var missed = 1
        while (!checkQueueTerminated(queueDrain.done(), queue.isEmpty(), observer, queue, disposable, queueDrain)) {
            while (true) {
                // done is read before polling, so a null poll after done was seen means no value
                // can still arrive.
                val done = queueDrain.done()
                val value = queue.poll()
                val empty = value == null
                if (checkQueueTerminated(done, empty, observer, queue, disposable, queueDrain)) {
                    return
                }
                if (empty) {
                    missed = queueDrain.leave(-missed)
                    if (missed == 0) {
                        return
                    }
                    break
                }
                queueDrain.accept(observer, value)
            }
        }
    }

    @JvmStatic
    val signItems: ArrayList<SignItem>
        get() {
            //<editor-fold desc="获取本周索引集合, 用以和 7 天签到进行对应">
            val calendar = Calendar.getInstance()
            val weeks = AppSetting.readList("KEY_SIGN_FINISH_IN_WEEK")

            //上次重置是不是在同一周
            val lastWeekNum = AppSetting.getLastResetWeekNumber()
            // Only the week number is compared, not the year. On a new week, or on the day after
            // all seven days were signed, the finished list is emptied and saved.
            val weekOfYear = calendar[Calendar.WEEK_OF_YEAR]
            if (lastWeekNum != weekOfYear || (weeks.size >= 7 && !DateUtils.isToday(AppSetting.getLastSignTime()))) {
                AppSetting.setLastResetWeekNumber(weekOfYear)

                weeks.clear()
                AppSetting.writeCollection("KEY_SIGN_FINISH_IN_WEEK", weeks)
            }
            //</editor-fold>

            //<editor-fold desc="生成一周的签到组件">
            val signItems = ArrayList<SignItem>()
            for (i in 0..6) {

                //<editor-fold desc="组装 ArrayList">
                val signItem = SignItem()
                signItem.dayNum = i
                if (weeks.contains(signItem.dayNum.toString())) {
                    // 2003: 已签到
                    signItem.state = SignItem.STATE_REWARDED
                } else {
                    // 2001: 未签到
                    signItem.state = SignItem.STATE_CLOSE
                }
                signItems.add(signItem)
                //</editor-fold>

            }
            //</editor-fold>

            //<editor-fold desc="设置当前天的属性(来自系统时间)">
            if (!DateUtils.isToday(AppSetting.getLastSignTime())) {
                // weeks.size is the index of today's item: with days 0, 1 and 2 stored, item 3
                // becomes state 2002. This is set only when the last sign time is not today on the
                // device clock.
                signItems[weeks.size].state = SignItem.STATE_OPEN
            }
            //</editor-fold>
            return signItems
        }

    /**
     * Adds an element to a holder that is either empty (null), a single
     * element, or an ArrayList of elements.
     */
    @JvmStatic
    fun addToHolder(holder: Any?, element: Any?): Any? {
        // null plus a gives a; a plus b gives a new list [a, b]; a list plus c appends c to that
        // same list.
        var result = holder
        if (result == null) {
            result = element
        } else if (result is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            (result as ArrayList<Any?>).add(element)
        } else {
            val list = ArrayList<Any?>(4)
            list.add(result)
            list.add(element)
            result = list
        }
        return result
    }

    /**
     * This always throws NullPointerException; value is ignored.
     */
    fun rejectValue(value: Any?) {
        throw NullPointerException()
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        // A zero delay still queues the runnable on the main looper, even from the main thread, so
        // it runs after the current message.
        Handler(Looper.getMainLooper()).postDelayed(runnable, 0L)
    }

    /** Rethrows errors the virtual machine cannot recover from. */
    @JvmStatic
    fun throwIfFatal(error: Throwable) {
        // Only these three kinds are rethrown; any other throwable returns normally.
        if (error is VirtualMachineError) {
            throw error
        }
        if (error is ThreadDeath) {
            throw error
        }
        if (error is LinkageError) {
            throw error
        }
    }

    @JvmStatic
    fun runSynchronized(lock: Any, block: () -> Any?): Any? {
        return synchronized(lock) {
            block()
        }
    }
}
