/*
 * Finishes a video sign-in once the ad grants its reward. It does the same bookkeeping as the free
 * path in SignDialog.trySign, using the server time captured when the ad was started.
 */
package app.sign

import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.model.library.SignItem
import app.quests.QuestsManager

class SignRewardListener(
    private val signDialog: SignDialog,
    private val item: SignItem,
    private val currentTimeMillis: Long) : SimpleAdListener() {

    override fun onReward() {
        // The video path adds 20 diamonds on top of the item's own rewards.
        SignDialog.grantRewards(signDialog, item.getRewardList(), 20)

        AdsManager.updateLastInterShowTime()

        signDialog.dismiss() // onReward 会走到这里

        //写入这个 item, 为已完成状态
        val todayNum = item.dayNum
        val mutableList = AppSetting.readList("KEY_SIGN_FINISH_IN_WEEK")
        mutableList.remove(todayNum.toString())
        mutableList.add(todayNum.toString())
        AppSetting.writeCollection("KEY_SIGN_FINISH_IN_WEEK", mutableList)

        AppSetting.recordLastSignTime(currentTimeMillis)

        //完成任务
        QuestsManager.finishQuest1005()
    }
}
