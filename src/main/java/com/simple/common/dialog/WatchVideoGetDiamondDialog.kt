/*
 * Offers rewardCount diamonds for watching a rewarded video, in an expanded bottom sheet with a
 * slowly spinning ray image. tryToShow throttles requests to one per second and plays a click
 * sound, then show() fills in the amount, starts the ray animator and wires the cancel and watch
 * buttons. When the ad reports a reward, the sheet is dismissed and either the caller's callback
 * runs, or, with no callback, the diamonds are credited and a count toast follows 200 ms later.
 * Dismissing the sheet by any route cancels the ray animator.
 */
package com.simple.common.dialog

import app.actions.PopupUtils
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.R
import com.simple.common.Constant
import com.simple.common.ads.AdsManager
import com.simple.common.model.user.UserProxy
import com.simple.common.music.SoundManager
import com.simple.common.widget.WatchVideoButton
import app.json.MainThreadRunner

class WatchVideoGetDiamondDialog(
    var context: Activity,
    var rewardCount: Int,
    var callback: Runnable? = null
) {

    /**
     * Inflated once per instance, and tryToShow builds a fresh instance for each sheet.
     */
    private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dlg_watch_video_get_diamond, null) as ViewGroup

    fun show() {
        val dialog = BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme)
        mRootView.findViewById<View>(R.id.toolbarCancel).setOnClickListener { onCancelClick(dialog, it) }
        val diamondCountView = mRootView.findViewById<TextView>(R.id.dialog_diamond_count)
        val watchVideoToGetView = mRootView.findViewById<TextView>(R.id.dialog_watch_video_to_get)
        diamondCountView.text = "+$rewardCount"
        watchVideoToGetView.text = context.getString(R.string.watch_video_to_get_sth, rewardCount)
        val rayView = mRootView.findViewById<ImageView>(R.id.dialog_ray)
        // One 360-degree turn every 32 seconds, repeating until the sheet is dismissed.
        val rayAnimator = ValueAnimator.ofFloat(0f, 360f).also {
            it.interpolator = LinearInterpolator()
            it.repeatCount = ValueAnimator.INFINITE
            it.duration = 32000L
            it.addUpdateListener { animation -> rayView.rotation = animation.animatedValue as Float }
            it.start()
        }
        val actionBtn = mRootView.findViewById<WatchVideoButton>(R.id.dialog_action)
        actionBtn.setOnClickListener { onWatchVideoClick(dialog, it) }

        // Tying cancellation to dismissal stops the endless rotation whether the sheet closes
        // through cancel, a reward or a swipe.
        dialog.setOnDismissListener { rayAnimator.cancel() }
        dialog.window!!.attributes.windowAnimations = R.style.BottomUpDialogAnim
        dialog.setContentView(mRootView)
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        dialog.show()
    }

    private fun onWatchVideoClick(dialog: BottomSheetDialog, view: View?) {
        // Takes the Activity from the view's context directly, or from the base context of a
        // ContextWrapper.
        val activityContext: Activity? = if (view!!.context is Activity) {
            view.context as Activity
        } else {
            val contextWrapper = view.context as ContextWrapper
            val baseContext = contextWrapper.baseContext
            if (baseContext is Activity) baseContext else null
        }
        AdsManager.showRewardVideo(activityContext!!, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
            override fun onReward() {
                // Nothing on this path closes the sheet unless the ad reports a reward.
                dialog.dismiss()
                // A supplied callback replaces the built-in crediting entirely, so rewardCount is
                // added here only when no callback was given.
                if (callback != null) {
                    callback!!.run()
                } else {
                    UserProxy.incrementDiamond(rewardCount)

                    // Show the reward toast after a short delay
                    MainThreadRunner.postDelayed(Runnable { showRewardToast() }, 200)
                }
            }
        })
    }

    private fun showRewardToast() {
        PopupUtils.showCountToast(rewardCount)
    }

    companion object {
        private var lastShowTime: Long = 0

        /**
         * rewardCount defaults to Constant.WATCH_VIDEO_REWARD_DIAMOND, and the null callback
         * default selects the credit-and-toast path.
         */
        fun tryToShow(context: Activity, rewardCount: Int = Constant.WATCH_VIDEO_REWARD_DIAMOND, callback: Runnable? = null) {
            val now = System.currentTimeMillis()
            // A call within 1000 ms of the last shown sheet returns before the click sound, so a
            // double tap neither plays the sound twice nor opens two sheets; lastShowTime starts
            // at 0, so the first call passes.
            if (now - lastShowTime < 1000) {
                return
            }
            SoundManager.playSound(SoundManager.SOUND_CLICK)
            lastShowTime = System.currentTimeMillis()
            WatchVideoGetDiamondDialog(context, rewardCount, callback).show()
        }

        private fun onCancelClick(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }
    }
}
