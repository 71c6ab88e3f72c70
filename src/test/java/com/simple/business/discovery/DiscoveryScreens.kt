/*
 * Helpers the discovery tests share to drive the app under Robolectric. They launch MainActivity,
 * switch it to the Discovery tab, wait for that tab's list and reach into its rows. They also send
 * synthetic touch sequences and start whatever SecondActivity a screen asked for. Waiting advances
 * the paused main looper in slices while real time passes, so work on other threads can post back.
 * discoveryTab calls alignClock before building the activity, because the clock must be set first.
 */
package com.simple.business.discovery

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.main.MainActivity
import com.simple.common.ui.SecondActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant

/** Shared steps of the discovery tests: the main screen's Discovery tab, SecondActivity. */
object DiscoveryScreens {

    /** Runs the main looper (its clock too) until [done] holds, at most about six seconds. */
    fun settle(done: () -> Boolean = { false }): Boolean {
        // Sixty rounds of 100 ms of looper time and a 30 ms real sleep. The looper time fires
        // posted and delayed messages, and the sleep lets other threads finish. It returns true as
        // soon as done holds. The default lambda never holds, so settle() on its own runs the full
        // span and returns false.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(30)
        }
        // One last check after the final sleep, so a condition met during that sleep still counts.
        return done()
    }

    /**
     * Robolectric's clock starts in 1970; the app keeps its caches "for today" and the stand-in
     * stamps daily pictures with the real date, so the app's clock is set to the real time.
     */
    fun alignClock() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
    }

    /** A finger's tap: the app's scale-animated cards click on the touch, not on performClick. */
    fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Both events hit (1, 1) in the view's own coordinates, which lies inside any view at
        // least 2 px wide and tall.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** A finger pulling [view] up by 400 px, in steps. */
    fun dragUp(view: View) {
        val x = view.width / 2f
        val y = view.height - 10f
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        // Twenty moves, each 20 px and 20 ms apart. Step 20 reaches y - 400 at start + 400, and
        // the up follows at start + 420 at that same point, so the release adds no jump.
        for (step in 1..20) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 20f, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 420, MotionEvent.ACTION_UP, x, y - 400f, 0))
        idle(1000)
    }

    fun idle(millis: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The launcher activity, on its Discovery tab (bottom bar index 1), with the tab's list loaded. */
    fun discoveryTab(): Pair<MainActivity, RecyclerView> {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        alignClock()
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The lookup below finds DiscoveryFragment only after this click has shown it. first
        // throws if no such fragment is attached.
        main.findViewById<View>(R.id.item_daily).findViewById<View>(R.id.click_target).performClick()
        val fragment = main.supportFragmentManager.fragments.first { it is DiscoveryFragment }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.item_list)
        assertTrue("discovery rows", settle { (list.adapter?.itemCount ?: 0) == 3 })
        return main to list
    }

    /** The horizontal list inside the Discovery row at [position] (0 daily, 1 blind boxes, 2 collections). */
    fun row(list: RecyclerView, position: Int): RecyclerView {
        list.scrollToPosition(position)
        idle()
        // The row must be bound after the scroll. The !! throws if its holder is not laid out.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.item_list)
    }

    /** The screen [from] asked for last, by class name, or null. */
    fun startedScreen(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Starts the SecondActivity that [from] asked for last. */
    fun openStarted(from: Activity): SecondActivity {
        val intent = shadowOf(from).nextStartedActivity!!
        return Robolectric.buildActivity(SecondActivity::class.java, intent).setup().get()
    }
}
