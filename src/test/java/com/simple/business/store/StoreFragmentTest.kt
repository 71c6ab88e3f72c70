/*
 * Walks from the Discovery tab through a blind box into the store. It then checks the store's
 * prices, a refused unpaid purchase, a paid diamond pack and the VIP flag.
 * BillingManager.setPaidForTest decides whether billing reports payment. Both that setting and the
 * VIP flag on UserProxy's private real user live for the whole process, so each test resets them
 * afterwards. Store rows are read by adapter position: row 0 holds the three diamond packs, row 1
 * the ad or VIP panel, and row 2 the 300, 600 and 800 tool items.
 */
package com.simple.business.store

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.simple.Host
import com.simple.R
import com.simple.business.discovery.DiscoveryScreens
import com.simple.common.AppSetting
import com.simple.common.model.user.User
import com.simple.common.model.user.UserProxy
import com.simple.common.purchase.JigsawPurchase
import com.simple.common.ui.SecondActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = Host.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Billing back to unpaid and owning nothing; the process-wide wallet back to no VIP. */
    @After
    fun unpaid() {
        BillingManager.setPaidForTest(false)
        forgetVip()
    }

    /**
     * Clears VIP by reaching the private real User through reflection.
     */
    private fun forgetVip() {
        (UserProxy::class.java.getDeclaredField("real").apply { isAccessible = true }.get(UserProxy) as User).isVip = false
    }

    /** From the start command: the Discovery tab, a blind box, the money view of the box. */
    private fun openStore(): RecyclerView {
        val (main, list) = DiscoveryScreens.discoveryTab()
        DiscoveryScreens.tap(DiscoveryScreens.row(list, 1).getChildAt(0))
        val box = DiscoveryScreens.openStarted(main)
        // The money view is tapped only after the box's content becomes visible.
        assertTrue(DiscoveryScreens.settle { box.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE })
        box.findViewById<View>(R.id.money_view).performClick()
        val store: SecondActivity = DiscoveryScreens.openStarted(box)
        DiscoveryScreens.idle()
        return store.findViewById(R.id.rv_fragment_store)
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, and !! then
     * throws.
     */
    private fun row(rows: RecyclerView, position: Int): View = rows.findViewHolderForAdapterPosition(position)!!.itemView

    private fun packs(rows: RecyclerView) = listOf(R.id.first_item, R.id.second_item, R.id.third_item).map { row(rows, 0).findViewById<StoreItemView>(it) }

    @Test
    fun theBlindBoxMoneyViewOpensTheStoreAndAnUnpaidBuyCreditsNothingAndSaysSo() {
        val rows = openStore()
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals(listOf("$ 0.99", "$ 3.99", "$ 9.99"), packs(rows).map { it.findViewById<TextView>(R.id.tv_price).text.toString() })
        val tools = listOf(R.id.first_item, R.id.second_item, R.id.third_item).map { row(rows, 2).findViewById<StoreItemView>(it) }
        assertEquals(listOf(" 300", " 600", " 800"), tools.map { it.findViewById<TextView>(R.id.tv_price).text.toString() })

        val before = UserProxy.diamond
        val bought = AppSetting.readList("KEY_BUY_FINISH_GOODS")
        DiscoveryScreens.tap(packs(rows)[0].findViewById(R.id.ll_purchase_btn))
        // An unpaid purchase only shows the not-paid toast: the balance and the stored list of
        // bought goods stay the same.
        assertEquals(app.getString(R.string.reason_purchase_not_paid), ShadowToast.getTextOfLatestToast())
        assertEquals(before, UserProxy.diamond)
        assertEquals(bought, AppSetting.readList("KEY_BUY_FINISH_GOODS"))
    }

    @Test
    fun aPaidPackCreditsItsDiamondsOnceAndLosesItsFirstBuyBonus() {
        val rows = openStore()
        BillingManager.setPaidForTest(true)
        val before = UserProxy.diamond
        DiscoveryScreens.tap(packs(rows)[2].findViewById(R.id.ll_purchase_btn))
        DiscoveryScreens.settle()
        // The third pack credits 1000 diamonds; for example, 20 before gives 1020.
        assertEquals(before + 1000, UserProxy.diamond)
        assertEquals(app.getString(R.string.reason_purchase_success), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, packs(rows)[2].findViewById<View>(R.id.iv_bonus).visibility)
        // consumed: billing owns nothing that a later start could credit or sync again
        JigsawPurchase.syncVIPState()
        // Idles so that any credit the sync might post would land before the balance is checked
        // again.
        DiscoveryScreens.idle()
        assertEquals(before + 1000, UserProxy.diamond)
    }

    @Test
    fun vipFollowsWhatBillingReports() {
        val rows = openStore()
        JigsawPurchase.syncVIPState()
        DiscoveryScreens.idle()
        assertFalse(UserProxy.isVip)
        assertEquals(View.VISIBLE, row(rows, 1).findViewById<View>(R.id.ll_ad_container).visibility)

        BillingManager.setPaidForTest(true)
        // The callback is empty; the VIP state is read after the looper idles.
        JigsawPurchase.buyLifeTimeRemoveAds(rows.context as SecondActivity) {}
        DiscoveryScreens.idle()
        assertTrue(UserProxy.isVip)
        assertEquals(View.VISIBLE, row(rows, 1).findViewById<View>(R.id.tv_vip_icon).visibility)

        // a wallet without VIP (a new install): the start's sync gives it back while billing owns remove_ads
        forgetVip()
        // With billing still paid, the sync restores VIP; once billing is unpaid, the same sync
        // clears it.
        JigsawPurchase.syncVIPState()
        assertTrue(UserProxy.isVip)
        forgetVip()
        BillingManager.setPaidForTest(false)
        JigsawPurchase.syncVIPState()
        assertFalse(UserProxy.isVip)
    }
}
