/*
 * Robolectric tests of the blind-box screen, a SecondActivity reached from the first card of the
 * Discovery list's second row. The first test turns cards: the first turns on a tap, and the
 * second turns only after the reward sheet's button. The screen is then rebuilt from the same
 * captured intent, and the same two cards must still be turned. A tap on a turned card must then
 * start EditImageActivity. The second test builds the screen with an empty extra and expects it to
 * finish itself. The local server is started once before the class.
 */
package com.simple.business.discovery.blind

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.Host
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.discovery.DiscoveryScreens
import com.simple.common.ui.SecondActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BlindBoxDetailsFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = Host.startServer()
    }

    /**
     * Six is the card count that the rebuilt screen's revealed list is checked against.
     */
    private fun cards(box: SecondActivity): RecyclerView {
        val cards = box.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(DiscoveryScreens.settle {
            box.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE && cards.adapter!!.itemCount == 6
        })
        return cards
    }

    private fun card(cards: RecyclerView, position: Int): View {
        cards.scrollToPosition(position)
        DiscoveryScreens.idle()
        return cards.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Whether the card shows its back (the picture) rather than its cover. */
    private fun revealed(cards: RecyclerView, position: Int): Boolean =
        card(cards, position).findViewById<ViewGroup>(R.id.flipLayout).getChildAt(1).visibility == View.VISIBLE

    @Test
    fun aCardIsRevealedAfterTheRewardVideoAndStaysRevealedWhenTheBoxIsOpenedAgain() {
        val (main, list) = DiscoveryScreens.discoveryTab()
        DiscoveryScreens.tap(DiscoveryScreens.row(list, 1).getChildAt(0))
        // peek leaves the intent in the shadow's queue, so openStarted can still take it. The kept
        // copy rebuilds the screen later.
        val intent = shadowOf(main).peekNextStartedActivity()
        var box = DiscoveryScreens.openStarted(main)
        var cards = cards(box)

        // no card turned yet: the first one turns at once
        DiscoveryScreens.tap(card(cards, 0))
        assertTrue(DiscoveryScreens.settle { revealed(cards, 0) })

        // its puzzle is not finished: the next one asks for a reward video first
        DiscoveryScreens.tap(card(cards, 1))
        // Checked at once, before any idle: the tap alone must not turn this card.
        assertFalse(revealed(cards, 1))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.findViewById<TextView>(R.id.label).text.isNotBlank())
        sheet.findViewById<View>(2131361848).performClick()
        assertTrue(DiscoveryScreens.settle { revealed(cards, 1) })

        box.finish()
        // Built again from the same intent, so whatever turned state it shows must have outlived
        // the finished activity.
        box = Robolectric.buildActivity(SecondActivity::class.java, intent).setup().get()
        cards = cards(box)
        assertEquals(listOf(true, true, false, false, false, false), (0 until 6).map { revealed(cards, it) })
        DiscoveryScreens.tap(card(cards, 0))
        assertEquals(EditImageActivity::class.java.name, DiscoveryScreens.startedScreen(box))
    }

    @Test
    fun aBoxWhoseCollectionIsMissingClosesItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SecondActivity::class.java)
            .putExtra("fragment_tag", SecondActivity.FRAGMENT_BLIND_BOX)
            .putExtra(SecondActivity.PARAMS_HIDE_TOOLBAR, true)
            .putExtra(SecondActivity.PARAMS_EXTRA, "")
        val screen = Robolectric.buildActivity(SecondActivity::class.java, intent).setup().get()
        assertTrue(screen.isFinishing)
    }
}
