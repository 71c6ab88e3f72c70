/*
 * When the interstitial ad closes, passes control back to the result fragment, which then shows
 * its reward dialog.
 */
package com.simple.business.game.edit.result

import com.dramenix.ads.core.model.listener.SimpleAdListener

class ResultCloseListener(
    private val fragment: ResultFragment
) : SimpleAdListener() {
    override fun onAdClose() {
        ResultFragment.handleAdClosed(fragment)
    }
}
