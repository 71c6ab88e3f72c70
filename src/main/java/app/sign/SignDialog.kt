/*
 * Shows a seven-day check-in dialog and lets the user claim today's reward, either for free or
 * after a rewarded video. Both buttons look up the single OPEN day and pass it to trySign. trySign
 * fetches the server time and refuses if the stored last sign time falls on the same calendar day.
 * Otherwise the free path grants rewards at once, while the video path hands off to
 * SignRewardListener. Either way the same bookkeeping follows: grant rewards, mark the day
 * finished, store the server time and finish quest 1005.
 */
package app.sign

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.simple.App
import com.simple.R
import com.simple.business.library.sign.SignItemDay7View
import com.simple.business.library.sign.SignItemView
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.http.TimeResponse
import com.simple.common.model.library.SignItem
import com.simple.common.model.library.Tool
import com.simple.common.model.library.ToolAndCount
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.scale.AnimationScaleLinearLayout
import com.simple.common.widget.scale.AnimationScaleRelativeLayout
import com.ts.base.dialog.AnimatedDialog
import com.ts.base.dialog.ShowableDialog
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.json.DialogHelper
import app.quests.QuestsManager
import io.reactivex.rxjava3.schedulers.Schedulers
import app.actions.PopupUtils
import app.actions.CountToast as ToastEx
import java.util.Calendar
import java.util.Date

/**
 * Cancel and outside-touch are switched off in show, so the dialog closes only through its own
 * views or through the sign flow.
 */
class SignDialog(val activity: Activity) : AnimatedDialog(activity, true), ShowableDialog {

    private lateinit var contentView: ViewGroup

    override fun show() {
        // The content is inflated and bound only after the base show, so every call to show
        // rebuilds it from the current sign state.
        super<AnimatedDialog>.show()

        // The pop time is stored as soon as the dialog shows, whether or not the user signs.
        AppSetting.recordLastSignDlgPopTime()

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_sign, null) as ViewGroup
        // A tap on the root view closes the dialog, which is the only way out besides the sign
        // flow, since cancelling is disabled below.
        contentView.setOnClickListener { dismiss() }
        setContentView(contentView)

        resetDialogWidth()
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // The getter rebuilds the week on each call and may clear the stored finished list on a
        // new week. Example: with stored days "0","1","2" and no sign yet today, item 3 comes back
        // OPEN.
        val signItems = SignUtils.signItems

        //<editor-fold desc="找到当前在第几天, 一周之内的第几天">
        var todayItem: SignItem? = null
        // At most one item is OPEN; if the last sign was today none is, and todayItem stays null.
        for (signItem in signItems) {
            // 2002: 今天可签到
            if (signItem.state == SignItem.STATE_OPEN) {
                todayItem = signItem
                break
            }
        }
        //</editor-fold>

        //<editor-fold desc="看广告领取">
        val adLayout = contentView.findViewById<AnimationScaleRelativeLayout>(R.id.ad_layout)
        adLayout.setScaleValue(0.97f)
        // todayItem is captured once when the dialog shows and is not re-read on click.
        adLayout.setOnClickListener { handleRewardSign(todayItem, this) }
        //</editor-fold>

        //<editor-fold desc="免费领取">
        val freeLayout = contentView.findViewById<AnimationScaleLinearLayout>(R.id.free_layout)
        freeLayout.setScaleValue(0.97f)
        freeLayout.setOnClickListener { handleFreeSign(todayItem, this) }
        //</editor-fold>

        //<editor-fold desc="内置控件">
        val ids = intArrayOf(R.id.sign_item_1, R.id.sign_item_2, R.id.sign_item_3, R.id.sign_item_4, R.id.sign_item_5, R.id.sign_item_6, R.id.sign_item_7)
        val len = ids.size
        // ids and signItems both hold seven entries and are paired by index; only the last index
        // uses the day-seven view type.
        for (i in 0 until len) {
            if (i == (len - 1)) {

                //<editor-fold desc="每周最后一天">
                val signItem7View = contentView.findViewById<SignItemDay7View>(ids[i])
                signItem7View.bind(signItems[i])
                //</editor-fold>

            } else {

                //<editor-fold desc="非每周最后一天">
                val signItemView = contentView.findViewById<SignItemView>(ids[i])
                signItemView.bind(signItems[i])
                //</editor-fold>

            }
        }
        //</editor-fold>
    }

    /**
     * Shared error handler for the server-time request: it closes the loading dialog opened in
     * trySign, then shows a request-error toast.
     */
    object SignErrorListener : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            DialogHelper.dismiss()
            val app = App.getInstance()!!
            ToastEx.makeTextAndShow(app, app.getString(R.string.common_req_error), Toast.LENGTH_SHORT)
        }
    }

    companion object {
        /**
         * A null todayItem means no day is OPEN, so the user has already signed today; the dialog
         * closes with a "complete" toast and quest 1005 is still finished.
         */
        fun handleRewardSign(
            todayItem: SignItem?,
            signDialog: SignDialog
        ) {
            if (todayItem != null) {
                signDialog.trySign(todayItem, true)
            } else {
                signDialog.dismiss()
                val app = App.getInstance()!!
                ToastEx.makeTextAndShow(app, app.getString(R.string.sign_complete), Toast.LENGTH_SHORT)
                QuestsManager.finishQuest1005()
            }
        }

        /**
         * Same as handleRewardSign, except that a non-null item is signed without a video.
         */
        fun handleFreeSign(todayItem: SignItem?, signDialog: SignDialog) {
            if (todayItem != null) {
                signDialog.trySign(todayItem, false)
            } else {
                signDialog.dismiss()
                val app = App.getInstance()!!
                ToastEx.makeTextAndShow(app, app.getString(R.string.sign_complete), Toast.LENGTH_SHORT)
                QuestsManager.finishQuest1005()
            }
        }

        /**
         * Merges amt extra diamonds into rewardList, either by raising an existing diamond entry
         * in place or by appending a new one. It then credits hints, split groups and diamonds;
         * other tool types are only shown in the popup. Example: [hint 2, diamond 5] with amt 20
         * credits 2 hints and 25 diamonds.
         */
        fun grantRewards(
            signDialog: SignDialog,
            rewardList: ArrayList<ToolAndCount>,
            amt: Int
        ) {
            // The free path passes 0, so the list is granted as it stands.
            if (amt > 0) {
                var contains = false
                for (toolAndCount in rewardList) {
                    if (toolAndCount.toolType == Tool.TYPE_DIAMOND) {
                        toolAndCount.count += amt
                        contains = true
                        break
                    }
                }
                if (!contains) {
                    rewardList.add(ToolAndCount(Tool.TYPE_DIAMOND, amt))
                }
            }

            //<editor-fold desc="推进奖励">
            for (toolAndCount in rewardList) {
                //<editor-fold desc="增加库存">
                if (toolAndCount.toolType == Tool.TYPE_HINT) {
                    //<editor-fold desc="给提示">
                    UserProxy.incrementHint(toolAndCount.count)
                    //</editor-fold>
                } else if (toolAndCount.toolType == Tool.TYPE_SPLIT_GROUP) {
                    //<editor-fold desc="给拆分数">
                    UserProxy.incrementSplitGroup(toolAndCount.count)
                    //</editor-fold>
                } else if (toolAndCount.toolType == Tool.TYPE_DIAMOND) {
                    //<editor-fold desc="加钻石">
                    UserProxy.incrementDiamond(toolAndCount.count)
                    //</editor-fold>
                }
                //</editor-fold>
            }
            //</editor-fold>

            PopupUtils.showRewardPopup(rewardList)
        }
    }

    /**
     * The server clock, not the device clock, decides whether today is already signed.
     */
    private fun trySign(item: SignItem, videoAd: Boolean) {
        DialogHelper.show(activity, false)
        val request = RetrofitHelper.createRequest()
        val call = request.getServerTime()
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // because the handlers touch views and show toasts.
        call?.subscribeOn(Schedulers.io())
             ?.observeOn(AndroidSchedulers.mainThread())
             ?.subscribe(object : Consumer<TimeResponse> {
                 override fun accept(timeResponse: TimeResponse) {
                     DialogHelper.dismiss()

                     //lastSignTime 精确到毫秒
                     val currentTimeMillis = timeResponse.timestamp * 1000
                     val last = Date(AppSetting.getLastSignTime())
                     val curr = Date(currentTimeMillis)

                    val lastC = Calendar.getInstance()
                    val nowC = Calendar.getInstance()
                    lastC.time = last
                    nowC.time = curr
                    // Year, month and day are compared in the device's default time zone. On a
                    // match nothing is granted and the dialog closes.
                    if (lastC.get(Calendar.YEAR) == nowC.get(Calendar.YEAR)
                        && lastC.get(Calendar.MONTH) == nowC.get(Calendar.MONTH)
                        && lastC.get(Calendar.DAY_OF_MONTH) == nowC.get(Calendar.DAY_OF_MONTH)) {

                        //<editor-fold desc="今天已经签过了">
                        val app = App.getInstance()!!
                        ToastEx.makeTextAndShow(app, app.getString(R.string.sign_complete), Toast.LENGTH_SHORT)
                        dismiss()
                        //</editor-fold>

                        return
                    }

                     if (videoAd) {
                         //<editor-fold desc="看视频广告">
                         val success = AdsManager.showRewardVideo(activity, "rewardVideo", SignRewardListener(this@SignDialog, item, currentTimeMillis))
                         // When no ad can be shown, the dialog stays open, so the user can retry
                         // or take the free reward.
                         if (!success) {
                             val app = App.getInstance()!!
                             ToastEx.makeTextAndShow(app, app.getString(R.string.not_load_ad), Toast.LENGTH_SHORT)
                         }
                         //</editor-fold>
                     } else {
                         //<editor-fold desc="非视频广告">
                         grantRewards(this@SignDialog, item.getRewardList(), 0)
                         dismiss()

                         //写入这个 item, 为已完成状态
                         val todayNum = item.dayNum
                         // Remove-then-add keeps each day number in the list once. The list size
                         // picks the next OPEN day in SignUtils.signItems.
                         val mutableList = AppSetting.readList("KEY_SIGN_FINISH_IN_WEEK")
                         mutableList.remove(todayNum.toString())
                         mutableList.add(todayNum.toString())
                         AppSetting.writeCollection("KEY_SIGN_FINISH_IN_WEEK", mutableList)

                         // This stored time is what both the same-day check above and signItems
                         // compare against next time.
                         AppSetting.recordLastSignTime(currentTimeMillis)

                         //完成任务
                         QuestsManager.finishQuest1005()
                         //</editor-fold>
                     }
                 }}, SignErrorListener)
    }
}
