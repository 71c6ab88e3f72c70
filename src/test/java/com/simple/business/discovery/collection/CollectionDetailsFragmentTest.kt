/*
 * Robolectric tests of the collection details screen, opened from the first card of the Discovery
 * list's third row. The main test sets the diamond balance directly through UserProxy. It first
 * shows that an unlock with too few diamonds changes nothing and leaves the pictures closed. Then
 * a paid unlock hides the price bar, records the collection in BuyCollectionCache and its file,
 * and lets a picture open. Back on the Discovery row, the card must show progress instead of its
 * badge. The other test expects the screen to finish when its extra names no collection.
 */
package com.simple.business.discovery.collection

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.Host
import com.simple.R
import com.simple.business.discovery.DiscoveryScreens
import com.simple.common.model.user.UserProxy
import com.simple.common.ui.SecondActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CollectionDetailsFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = Host.startServer()
    }

    @Test
    fun collectionOpensAndUnlocksForDiamondsOnlyWhenTheWalletHoldsEnough() {
        val (main, list) = DiscoveryScreens.discoveryTab()
        val collections = DiscoveryScreens.row(list, 2)
        // A lambda, not a value: the row is fetched again on each call, so later checks see the
        // card as rebound after the purchase.
        val card = { DiscoveryScreens.row(list, 2).getChildAt(0) }
        assertEquals("6", card().findViewById<TextView>(R.id.image_count).text.toString())
        assertEquals(View.VISIBLE, card().findViewById<View>(R.id.badge_container).visibility)
        DiscoveryScreens.tap(collections.getChildAt(0))
        val details = DiscoveryScreens.openStarted(main)
        val pictures = details.findViewById<RecyclerView>(R.id.collection_details_list)
        assertTrue(DiscoveryScreens.settle { pictures.adapter!!.itemCount == 6 })
        val priceBar = details.findViewById<View>(R.id.price_bar)
        assertEquals(View.VISIBLE, priceBar.visibility)

        // incrementDiamond takes a delta, so adding 399 minus the balance leaves exactly 399,
        // whatever earlier tests left.
        UserProxy.incrementDiamond(399 - UserProxy.diamond)
        priceBar.findViewById<View>(R.id.unlock).performClick()
        DiscoveryScreens.idle()
        assertEquals(399, UserProxy.diamond)
        assertEquals(View.VISIBLE, priceBar.visibility)
        assertFalse(BuyCollectionCache.containsCollection("collection_1"))
        val second = { pictures.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.card_thumb_image) }
        DiscoveryScreens.tap(second())
        // Null means the locked picture started no screen.
        assertNull(DiscoveryScreens.startedScreen(details))

        UserProxy.incrementDiamond(101)
        priceBar.findViewById<View>(R.id.unlock).performClick()
        assertTrue(DiscoveryScreens.settle { priceBar.visibility == View.GONE })
        // 399 + 101 = 500 before this unlock and 100 after it, so the price paid is 400, and the
        // earlier 399 was one short.
        assertEquals(100, UserProxy.diamond)
        assertTrue(BuyCollectionCache.containsCollection("collection_1"))
        assertTrue(BuyCollectionCache.buyCollectionFile.readText().contains("collection_1"))
        DiscoveryScreens.tap(second())
        assertNotNull(DiscoveryScreens.startedScreen(details))

        // back on the Discovery row the unlocked collection shows its progress and no badge
        val count = card().findViewById<TextView>(R.id.image_count)
        assertEquals("0/6", count.text.toString())
        assertTrue(count.isShown)
        assertEquals(View.GONE, card().findViewById<View>(R.id.badge_container).visibility)
    }

    @Test
    fun aCollectionThatIsMissingClosesItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SecondActivity::class.java)
            .putExtra("fragment_tag", SecondActivity.FRAGMENT_COLLECTION_DETAILS)
            .putExtra(SecondActivity.PARAMS_HIDE_TOOLBAR, true)
            .putExtra(SecondActivity.PARAMS_EXTRA, "")
        val screen = Robolectric.buildActivity(SecondActivity::class.java, intent).setup().get()
        assertTrue(screen.isFinishing)
    }
}
