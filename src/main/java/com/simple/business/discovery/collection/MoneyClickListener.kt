package com.simple.business.discovery.collection

import android.view.View
import androidx.fragment.app.Fragment
import com.simple.business.discovery.blind.openDiamondPurchaseView

/**
 * The diamond counter opens the diamond store, as on the blind-box screen.
 */
class MoneyClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.activity?.openDiamondPurchaseView()
    }
}
