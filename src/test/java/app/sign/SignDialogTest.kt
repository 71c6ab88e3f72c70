package app.sign

import android.view.View
import android.widget.TextView
import app.quests.QuestsManager
import app.quests.QuestsManagerTest.Companion.questsScreen
import app.quests.QuestsManagerTest.Companion.row
import app.quests.QuestsManagerTest.Companion.start
import app.quests.QuestsManagerTest.Companion.tap
import app.quests.TestClock
import com.simple.Host
import com.simple.R
import com.simple.business.main.MainActivity
import com.simple.common.AppSetting
import com.simple.common.model.library.Quests
import com.simple.common.model.user.UserProxy
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestClock.QUESTS, TestClock.SETTINGS, TestClock.SERVER])
class SignDialogTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    private val signed get() = AppSetting.readList("KEY_SIGN_FINISH_IN_WEEK")

    /** The main screen on [day], with a week nobody has signed yet. */
    private fun startOn(day: Int): MainActivity {
        TestClock.startAt(day)
        AppSetting.writeCollection("KEY_SIGN_FINISH_IN_WEEK", emptyList())
        AppSetting.recordLastSignTime(0)
        return start().get()
    }

    private fun show(main: MainActivity) = SignDialog(main).apply { show() }

    /** The seven day cells: o today's (open), v signed, - not yet. */
    private fun cells(dialog: SignDialog) = listOf(R.id.sign_item_1, R.id.sign_item_2, R.id.sign_item_3,
        R.id.sign_item_4, R.id.sign_item_5, R.id.sign_item_6, R.id.sign_item_7).joinToString("") {
        val cell = dialog.findViewById<View>(it)
        when {
            cell.findViewById<View>(R.id.checkIcon).visibility == View.VISIBLE -> "v"
            cell.findViewById<View>(R.id.maskLayout).visibility == View.VISIBLE -> "-"
            else -> "o"
        }
    }

    /** Taps a button of the dialog and waits for the server's time and the dialog's close. */
    private fun press(dialog: SignDialog, button: Int = R.id.free_layout, millis: Long = 2000) {
        tap(dialog.findViewById(button))
        TestClock.settle(millis) { !dialog.isShowing }
    }

    @Test
    fun theQuestOpensTheSignInWhichSignsTodayAndOffersTheNextDayTomorrow() {
        val main = startOn(1)
        row(questsScreen(main), "Daily check-in").findViewById<TextView>(R.id.action_button).performClick()
        val today = ShadowDialog.getLatestDialog() as SignDialog
        assertEquals("o------", cells(today))
        val diamonds = UserProxy.diamond
        press(today)
        assertFalse(today.isShowing)
        assertEquals(diamonds + 10, UserProxy.diamond)
        assertEquals(Quests.STATE_REWARDED, QuestsManager.getQuests().first { it.type == Quests.TYPE_DAILY_SIGN }.state)
        assertEquals("v------", cells(show(main)))

        TestClock.nextDay()
        val tomorrow = show(main)
        assertEquals("vo-----", cells(tomorrow))
        val hints = UserProxy.hintCount
        press(tomorrow)
        assertEquals(hints + 2, UserProxy.hintCount)
        assertEquals(listOf("0", "1"), signed)
    }

    @Test
    fun signingTwiceOnOneDayIsRefused() {
        val main = startOn(4)
        val first = show(main)
        val second = show(main)
        assertEquals("o------", cells(second))
        press(first)
        val diamonds = UserProxy.diamond
        // the second dialog still offers the day, but the server's time says it is signed already
        press(second)
        assertEquals("You have already signed in today", ShadowToast.getTextOfLatestToast())
        assertEquals(diamonds, UserProxy.diamond)
        assertEquals(listOf("0"), signed)
    }

    @Test
    fun theEighthDayStartsANewWeek() {
        val main = startOn(7)
        repeat(7) {
            press(show(main))
            TestClock.nextDay()
        }
        val eighth = show(main)
        assertEquals("o------", cells(eighth))
        val diamonds = UserProxy.diamond
        press(eighth)
        assertEquals(diamonds + 10, UserProxy.diamond)
        assertEquals(listOf("0"), signed)
    }

    @Test
    fun theVideoAddsTwentyDiamondsToTheDay() {
        val main = startOn(18)
        TestClock.settle(1000)
        val dialog = show(main)
        val diamonds = UserProxy.diamond
        press(dialog, R.id.ad_layout, 6000)
        assertEquals(diamonds + 30, UserProxy.diamond)
        assertEquals(listOf("0"), signed)
    }
}
