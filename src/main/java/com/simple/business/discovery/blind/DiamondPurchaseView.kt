package com.simple.business.discovery.blind

import androidx.fragment.app.FragmentActivity
import com.simple.common.ui.SecondActivity

/**
 * Opens the diamond store over this activity.
 */
fun FragmentActivity.openDiamondPurchaseView() {
    SecondActivity.toStoreActivity(this)
}
