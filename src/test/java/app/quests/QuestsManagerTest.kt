package app.quests

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerImpl
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogQueue
import com.simple.R
import com.simple.business.library.widget.QuestsBoxView
import com.simple.business.main.MainActivity
import com.simple.common.model.library.Quests
import com.simple.common.model.user.UserProxy
import com.simple.common.ui.SecondActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestClock.QUESTS, TestClock.SETTINGS, TestClock.PROGRESS])
class QuestsManagerTest {

    companion object {
        /** The start command's main screen. */
        fun start(): ActivityController<MainActivity> {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            TestClock.settle(500)
            return controller
        }

        /** The quests screen as SecondActivity opens it. */
        fun questsScreen(main: MainActivity): RecyclerView {
            SecondActivity.toDailyQuestsActivity(main)
            return openedQuests(main)
        }

        fun openedQuests(main: MainActivity): RecyclerView {
            val screen = Robolectric.buildActivity(SecondActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            TestClock.settle(300)
            return screen.findViewById(R.id.recycler_view)
        }

        /** The rows on the screen, all laid out. */
        fun shown(rows: RecyclerView): List<View> {
            rows.measure(0, 0); rows.layout(0, 0, 1080, 4000)
            return (0 until rows.childCount).map { rows.getChildAt(it) }
        }

        /** The quest row whose title is [title] (rows are sorted by state, so looked up by title). */
        fun row(rows: RecyclerView, title: String): View =
            shown(rows).first { it.findViewById<TextView>(R.id.title)?.text == title }

        fun count(row: View) = row.findViewById<TextView>(R.id.count_text).text.toString()

        /** A finger's tap (the app's scale layouts click on touch, not on performClick). */
        fun tap(view: View) {
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, it, 1f, 1f, 0))
            }
        }
    }

    private fun quest(type: Int) = QuestsManager.getQuests().first { it.type == type }

    @Test
    fun aFinishedPuzzleAndAUsedHintShowOnTheQuestsScreenThatTheBannerOpens() {
        TestClock.startAt(1)
        val main = start()
        // what the play screen calls when a hint is used and when the puzzle is done
        QuestsManager.advanceQuest1003()
        QuestsManager.advanceQuest1001()
        // the result screen asks for the banner on its way back to the main screen
        DialogQueue.enableAutoShowOverlay()
        main.pause().resume()
        TestClock.settle(1000)

        val windows = Shadow.extract<ShadowWindowManagerImpl>(main.get().windowManager as WindowManagerImpl).views
        val banner = windows.first { it.findViewById<View>(R.id.ft5_progress_text) != null } as ViewGroup
        assertEquals("(1/3)", banner.findViewById<TextView>(R.id.ft5_progress_text).text.toString())
        banner.getChildAt(0).performClick()

        val rows = openedQuests(main.get())
        assertEquals("(1/3)", count(row(rows, "Complete puzzles")))
        assertEquals("(1/3)", count(row(rows, "Use hints")))
        assertEquals("(0/1)", count(row(rows, "Watch a video")))
    }

    @Test
    fun progressStopsAtTheGoalAndTheRewardIsClaimedOnce() {
        TestClock.startAt(3)
        val main = start().get()
        repeat(4) { QuestsManager.advanceQuest1001() }
        assertEquals(3, quest(Quests.TYPE_EDIT_IMAGE).curCount)

        val rows = questsScreen(main)
        val puzzles = row(rows, "Complete puzzles")
        assertEquals("(3/3)", count(puzzles))
        val claim = puzzles.findViewById<TextView>(R.id.action_button)
        assertEquals("Claim", claim.text.toString())
        val diamonds = UserProxy.diamond
        val hints = UserProxy.hintCount
        claim.performClick()
        claim.performClick()
        TestClock.settle(300)
        assertEquals(diamonds + 10, UserProxy.diamond)
        assertEquals(hints + 1, UserProxy.hintCount)
        assertEquals(View.GONE, row(rows, "Complete puzzles").findViewById<View>(R.id.action_button).visibility)

        // the next day's first progress sorts the rows anew: the row that showed the claimed quest (no
        // button) now shows an open one, the row that showed the one-reward video quest a two-reward one
        TestClock.nextDay()
        QuestsManager.advanceQuest1004()
        TestClock.settle(300)
        assertEquals(View.VISIBLE, row(rows, "Use hints").findViewById<View>(R.id.action_button).visibility)
        assertEquals(View.GONE, row(rows, "Use hints").findViewById<View>(R.id.icon).visibility)
        assertEquals(View.VISIBLE, row(rows, "Complete puzzles").findViewById<View>(R.id.reward1).visibility)
    }

    @Test
    fun aNewDayBringsNewQuests() {
        TestClock.startAt(5)
        start()
        QuestsManager.advanceQuest1001()
        QuestsManager.finishQuest1005()
        TestClock.settle(300)
        TestClock.nextDay()
        val quests = QuestsManager.getQuests()
        assertEquals(listOf(1005, 1001, 1003, 1004), quests.map { it.type })
        assertTrue(quests.all { it.curCount == 0 && it.state == Quests.STATE_UNDONE })
    }

    @Test
    fun aMonthBoxGivesItsRewardWhenItsDaysAreDoneAndThenCloses() {
        TestClock.startAt(8)
        val main = start().get()
        val days = QuestsManager.progressInfo.monthCompleteDays
        repeat(3) {
            QuestsManager.finishQuest1005()
            repeat(3) { QuestsManager.advanceQuest1001(); QuestsManager.advanceQuest1003() }
            QuestsManager.advanceQuest1004()
            listOf(1001, 1003, 1004).forEach { assertTrue(QuestsManager.claimQuestReward(quest(it))) }
            TestClock.settle(200)
            TestClock.nextDay()
        }
        assertEquals(days + 3, QuestsManager.progressInfo.monthCompleteDays)

        val rows = questsScreen(main)
        val month = shown(rows).first { it.findViewById<View>(R.id.box3) != null }
        val box3 = { month.findViewById<QuestsBoxView>(R.id.box3).getChildAt(0) }
        val diamonds = UserProxy.diamond
        tap(month.findViewById<QuestsBoxView>(R.id.box7).getChildAt(0))
        assertEquals("Complete more days to get this reward", ShadowToast.getTextOfLatestToast())
        tap(box3())
        TestClock.settle(300)
        assertEquals(diamonds + 100, UserProxy.diamond)
        shown(rows)
        assertFalse(box3().isEnabled)
        tap(box3())
        TestClock.settle(300)
        assertEquals(diamonds + 100, UserProxy.diamond)
    }
}
