/*
 * When a rewarded ad pays out, adds one split-group use to the user and then opens the fragment's
 * split group dialog.
 */
package com.simple.business.game.edit.normal

import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.common.model.user.UserProxy

class SplitRewardListener(
    private val fragment: NormalFragment
) : SimpleAdListener() {
    override fun onReward() {
        UserProxy.incrementSplitGroup(1)
        fragment.showSplitGroupDialog()
    }
}
