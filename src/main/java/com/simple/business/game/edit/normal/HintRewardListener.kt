/*
 * When a rewarded ad pays out, adds one hint to the user's total and then calls the fragment's
 * useHint for the stored piece index.
 */
package com.simple.business.game.edit.normal

import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.common.model.user.UserProxy

class HintRewardListener(
    private val fragment: NormalFragment,
    private val pieceIndex: Int
) : SimpleAdListener() {
    override fun onReward() {
        UserProxy.incrementHint(1)
        fragment.useHint(pieceIndex)
    }
}
