/*
 * Robolectric tests that play a whole puzzle to its end against the server Host runs around the
 * class, then check what the result screen saved, showed and opened. Each test starts from
 * `seed`'s database rows and hint count, builds MainActivity and then EditImageActivity through
 * `finishPuzzle`, and tears both down in `close`. Time moves only when `settle` or an explicit
 * `idleFor` advances the paused main looper. Real sleeps are mixed in because part of the app's
 * timing reads the wall clock. The result fragment is looked up anew on each check, since it
 * exists only after the last piece is placed.
 */
package com.simple.business.game.edit.result

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.json.JsonUtils
import com.simple.Host
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.game.edit.EditImageManager
import com.simple.business.main.MainActivity
import com.simple.business.me.JigsawCache
import com.simple.common.AppSetting
import com.simple.common.db.JigsawDatabase
import com.simple.common.dialog.ReceiveDiamondDialog
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Finishing a 36-piece puzzle from a loaded game (the hint tool places every piece), then the result screen. */
@RunWith(RobolectricTestRunner::class)
class ResultFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use goes back through `getInstance` after `seed` has cleared the tables.
     */
    private val dao get() = JigsawDatabase.getInstance(app).jigsawDao
    /**
     * The picture under test; its id is what the tests later look up in the database and in
     * JigsawCache, and being unlocked it opens straight into play.
     */
    private val image = JigsawImage(id = "result-36", isUnlock = true, resource = "resource/offline_01.png", thumbnail = "file:///android_asset/image/offline_01_t.png")
        .apply { difficulty = 1001 }
    /**
     * Both controllers are nullable so `close` skips whichever one a test never built.
     */
    private var main: ActivityController<MainActivity>? = null
    private var editController: ActivityController<EditImageActivity>? = null
    private val edit get() = editController!!.get()

    /** Four finished pictures (the fifth makes rate-us due) and two started ones to offer next. */
    @Before
    fun seed() {
        // Wipes the rows and the cache's loaded flag so that nothing an earlier test saved leaks
        // into this one.
        JigsawDatabase.getInstance(app).clearAllTables()
        JigsawCache.setLoaded(false)
        // Removing this key sets the rate-us record back before the back-button test runs.
        AppSetting.getKV().remove("KEY_SHOW_RATE_US_DLG2")
        for (i in 1..4) dao.insert(JigsawImage(id = "done-$i", isUnlock = true, percent = 1f, _difficulty = 36, resource = "resource/d$i.png"))
        for (i in 1..2) dao.insert(JigsawImage(id = "next-$i", isUnlock = true, percent = 0.3f, resource = "resource/n$i.png",
            thumbnail = "file:///android_asset/image/offline_0${i + 1}_t.png").apply { difficulty = 1001 })
        // Forty hints, more than the pieces to place, so the hint loop never runs short.
        UserProxy.incrementHint(40)
    }

    @After
    fun close() {
        // Destroys the edit screen before the main one, the reverse of creation order; the safe
        // calls skip a controller that is still null.
        editController?.pause()?.stop()?.destroy()
        main?.pause()?.stop()?.destroy()
    }

    /**
     * Advances looper time in 100 ms steps until `until` holds or `millis` are used up; a
     * remainder counts as a whole step, so 150 runs two steps. The default predicate is never
     * true, so it runs the full time.
     */
    private fun settle(millis: Long, until: () -> Boolean = { false }) {
        var left = millis
        while (left > 0 && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep gives background threads a chance to deliver between steps.
            Thread.sleep(10)
            left -= 100
        }
    }

    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        val x = v.width / 2f
        val y = v.height / 2f
        // Down and up share one timestamp and hit the view's centre, so views that click on
        // touch-up see a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Null until the result screen has replaced play.
     */
    private fun result() = edit.supportFragmentManager.fragments.firstOrNull { it is ResultFragment }

    /** Main screen behind, the puzzle loaded, then a hint per piece until the result replaces play. */
    private fun finishPuzzle(): ResultFragment {
        // The main screen is built and paused first, so it sits behind the edit screen; the back
        // test resumes it later.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(1000)
        main!!.pause()
        val intent = Intent(app, EditImageActivity::class.java).putExtra("param_jigsaw_image", JsonUtils.toJson(image))
        editController = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup()
        // Waits up to a minute of looper time for the image to load, then three more seconds for
        // the board.
        settle(60000) { EditImageManager.currentImage != null }
        settle(3000)
        val hint = edit.findViewById<View>(R.id.hintTool)
        // The hint tool takes one tap a second (wall clock).
        repeat(45) {
            if (result() == null) {
                tap(hint)
                // Eleven rounds give 1.1 s of looper time and about 1.05 s of real time, just past
                // the hint tool's one-second spacing. Taps stop once the result shows; the spare
                // rounds give slack over the piece count.
                repeat(11) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(95) }
            }
        }
        settle(5000) { result() != null }
        return result() as ResultFragment
    }

    /**
     * Null unless the newest dialog is a ReceiveDiamondDialog that is still showing, so `settle`
     * can poll it.
     */
    private fun diamondDialog() = ShadowDialog.getLatestDialog().takeIf { it is ReceiveDiamondDialog && it.isShowing }

    @Test
    fun finishingThePuzzleShowsTheResultWithThePlayTimeAndListsThePictureFinished() {
        val result = finishPuzzle()
        // The saved row marks completion with percent 1, and `sec` holds the play time.
        val saved = dao.findById("result-36")!!
        assertEquals(1f, saved.percent)
        assertTrue(saved.sec > 0)
        val time = result.requireView().findViewById<TextView>(R.id.time_view).text.toString().trim()
        // The shown time is minutes and seconds from the saved seconds; 75 seconds gives "01:15".
        assertEquals(String.format("%02d:%02d", saved.sec / 60, saved.sec % 60), time)
        assertTrue(JigsawCache.isFinishedImage("result-36"))
        assertFalse(JigsawCache.unfinishedImages.any { it.id == "result-36" })
    }

    @Test
    fun afterTheInterstitialTheDiamondRewardIsAddedOnce() {
        finishPuzzle()
        // Read after the result appears but before the claim, so only the claim's change is
        // counted.
        val before = UserProxy.diamond
        settle(10000) { diamondDialog() != null }
        val dialog = diamondDialog()!!
        assertEquals("+5", dialog.findViewById<TextView>(R.id.dialog_diamond_count).text.toString())
        dialog.findViewById<View>(R.id.dialog_give_reward).performClick()
        settle(8000)
        assertEquals(before + 5, UserProxy.diamond)
        assertFalse(dialog.isShowing)
        // After the claim no reward dialog shows again, which is what makes the reward one-off.
        assertEquals(null, diamondDialog())
    }

    @Test
    fun oneOfTheTwoPicturesOpensItsPuzzle() {
        val result = finishPuzzle()
        // Which of the two started pictures sits in this slot is not fixed, so only the id prefix
        // is checked.
        tap(result.requireView().findViewById(R.id.thumb_view2))
        settle(1000)
        val next = shadowOf(edit).nextStartedActivity
        assertEquals(EditImageActivity::class.java.name, next.component!!.className)
        val opened = JsonUtils.fromJson(next.getStringExtra("param_jigsaw_image"), JigsawImage::class.java)!!
        assertTrue(opened.id.startsWith("next-"))
        // Opening the next picture closes the edit screen behind it.
        assertTrue(edit.isFinishing)
    }

    @Test
    fun backReturnsToTheMainScreenWhereRateUsShows() {
        finishPuzzle()
        settle(10000) { diamondDialog() != null }
        diamondDialog()!!.findViewById<View>(R.id.dialog_give_reward).performClick()
        settle(1000)
        // Back from the result finishes the edit screen; the main screen then shows rate-us
        // because `seed` cleared its key.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(edit.isFinishing)
        main!!.resume()
        settle(1000)
        val rateUs = ShadowDialog.getLatestDialog()
        assertTrue(rateUs.isShowing)
        // The rate-us dialog is recognised by its yes button.
        assertTrue(rateUs.findViewById<View>(R.id.yesButton) != null)
    }
}
