/*
 * Shows the unlock sheet for a locked video picture on a bare AppCompatActivity and tests the
 * diamond path. With 29 diamonds the action is refused with a lack-of-diamond toast, the picture
 * stays locked, the sheet stays open and nothing starts. After one more diamond, the same button
 * spends 30, marks the picture unlocked in Room, closes the sheet and starts the difficulty
 * screen.
 */
package com.simple.common.dialog

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.jigsaw.launch.ActionClickListener
import com.simple.R
import com.simple.business.game.difficulty.DifficultyActivity
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnlockImageDialogTest {

    /** The sheet ImageLauncher offers for a locked picture when no reward video is loaded. */
    @Test
    fun diamondUnlockIsRefusedBelowThirtyAndSpendsThirtyOtherwise() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val image = JigsawImage(id = "lib_005", video = true, resource = "/files/lib_005.png")
        // Adds 29 minus the current balance so it becomes exactly 29; for example, from 120 it
        // adds -91. The two idle seconds let posted updates settle.
        UserProxy.incrementDiamond(29 - UserProxy.diamond)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        UnlockImageDialog.tryToShow(activity, image, ActionClickListener(activity, image, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.dialog_action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(29, UserProxy.diamond)
        assertTrue(image.isNeedUnlock && sheet.isShowing)
        assertEquals(activity.getString(R.string.tip_lack_of_diamond), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        UserProxy.incrementDiamond(1)
        sheet.findViewById<View>(R.id.dialog_action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 30 minus 30 leaves zero, which shows the cost is exactly thirty.
        assertEquals(0, UserProxy.diamond)
        assertFalse(image.isNeedUnlock || sheet.isShowing)
        assertTrue(JigsawDatabase.getInstance(RuntimeEnvironment.getApplication()).jigsawDao.findById("lib_005")!!.isUnlock)
        assertEquals(DifficultyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
