/*
 * Robolectric tests of the difficulty picker. Each builds DifficultyActivity with a picture passed
 * as JSON, then works the carousel or the rotate toggle. It taps done and decodes the picture sent
 * on to EditImageActivity. The chosen index is kept in AppSetting.lastRecordDiffIndex and must be
 * centred on the next picker. Rotate mode depends on how many finished pictures JigsawCache holds,
 * so that test fills the Room database and reloads the cache before opening the picker.
 */
package com.simple.business.game.difficulty

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import app.json.JsonUtils
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.me.JigsawCache
import com.simple.common.AppSetting
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DifficultyActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(image: JigsawImage): DifficultyActivity {
        val intent = Intent(app, DifficultyActivity::class.java)
            .putExtra(DifficultyFragment.PARAM_JIGSAW_IMAGE, JsonUtils.toJson(image))
        val activity = Robolectric.buildActivity(DifficultyActivity::class.java, intent).setup().get()
        // Two seconds of looper time let posted layout and carousel scrolling run before callers
        // read positions or sizes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    /** Taps "done" and returns the picture the puzzle screen is started with. */
    private fun done(activity: DifficultyActivity): JigsawImage {
        activity.findViewById<Button>(R.id.diff_done_button).performClick()
        // nextStartedActivity removes the intent from the queue, so each done call sees only its
        // own start.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EditImageActivity::class.java.name, started.component!!.className)
        return JsonUtils.fromJson(started.getStringExtra(DifficultyFragment.PARAM_JIGSAW_IMAGE), JigsawImage::class.java)!!
    }

    /** Reloads the finished pictures from Room, as the Me tab does. */
    private fun loadCache() {
        // Clearing the loaded flag makes load read the database again. The loop then idles the
        // looper up to 60 times, 50 ms apart, about three seconds. Rounds after isLoaded turns
        // true do nothing.
        JigsawCache.setLoaded(false)
        JigsawCache.load(object : JigsawCache.LoadCallback {
            override fun onLoadComplete(success: Boolean) {}
        }, false)
        repeat(60) {
            if (!JigsawCache.isLoaded()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
    }

    private fun picture(id: String) = JigsawImage(id = id, isUnlock = true, resource = "resource/$id.png")

    @Test
    fun theCarouselOffersSixCountsAndDoneOpensThePuzzleWithTheChoiceKeptForTheNextPicture() {
        val activity = open(picture("diff-a"))
        val carousel = activity.findViewById<DiscreteScrollView>(R.id.diff_card_scroll_view)
        assertEquals(6, carousel.adapter!!.itemCount)
        // Before any scroll, the centred card matches the stored index, whatever an earlier test
        // left there.
        assertEquals(AppSetting.lastRecordDiffIndex, centred(carousel))
        carousel.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val chosen = Difficulty.getAllDifficulty()[2].type
        assertEquals(chosen, done(activity).difficulty)
        // The index is stored on done, and the next picker, for another picture, opens centred on
        // it and hands on the same difficulty.
        assertEquals(2, AppSetting.lastRecordDiffIndex)

        val next = open(picture("diff-b"))
        assertEquals(2, centred(next.findViewById(R.id.diff_card_scroll_view)))
        assertEquals(chosen, done(next).difficulty)
    }

    /** The position of the card drawn largest, which must stand in the middle of the carousel. */
    private fun centred(carousel: DiscreteScrollView): Int {
        // The largest scaleX marks the selected card. Its horizontal middle must lie within 2 px
        // of the carousel's middle, or the assert fails before any position is returned.
        val card = (0 until carousel.childCount).map { carousel.getChildAt(it) }.maxByOrNull { it.scaleX }!!
        assertEquals(carousel.width / 2f, (card.left + card.right) / 2f, 2f)
        return carousel.getChildAdapterPosition(card)
    }

    @Test
    fun rotateModeStaysOffBeforeThreeFinishedPuzzles() {
        val dao = JigsawDatabase.getInstance(app).jigsawDao
        JigsawDatabase.getInstance(app).clearAllTables()
        // Two finished pictures, each with percent 1, are one short of the three that rotate mode
        // needs. The same tap turns rotation on once a third is stored.
        for (i in 1..2) dao.insert(JigsawImage(id = "fin-$i", isUnlock = true, percent = 1f, _difficulty = 36, resource = "resource/f$i.png"))
        loadCache()
        assertEquals(2, JigsawCache.finishedImages.size)
        var activity = open(picture("diff-c"))
        activity.findViewById<DiffRotateView>(R.id.diff_rotate_view).handleClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(done(activity).enableRotate)

        dao.insert(JigsawImage(id = "fin-3", isUnlock = true, percent = 1f, _difficulty = 36, resource = "resource/f3.png"))
        loadCache()
        assertEquals(3, JigsawCache.finishedImages.size)
        activity = open(picture("diff-d"))
        activity.findViewById<DiffRotateView>(R.id.diff_rotate_view).handleClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(done(activity).enableRotate)
    }

    @Test
    fun aPictureOpenedInRotateModeShowsTheRotatedImageShiftedToTheRight() {
        val activity = open(picture("diff-e").apply { enableRotate = true })
        val rotateView = activity.findViewById<DiffRotateView>(R.id.diff_rotate_view)
        val right = activity.findViewById<ImageView>(R.id.diff_rotate_right_img)
        assertTrue(right.width > 0)
        // translationX equals the width left beside the image, so its right edge meets the rotate
        // view's right edge. The width check above stops a zero-size layout from passing.
        assertEquals((rotateView.width - right.width).toFloat(), right.translationX, 0.5f)
    }
}
