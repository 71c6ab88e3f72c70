/*
 * Shows a dialog that cannot be cancelled and offers diamondCount diamonds, either at the base
 * amount from a claim button or doubled after a rewarded video reports a reward. show() inflates
 * the layout, wires both buttons and starts the entrance animations. Both paths end in giveReward,
 * which credits UserProxy, shows a count toast, dismisses the dialog, stops the ray rotation and
 * runs the caller's callback. rotateAnimation is the state that show() and giveReward share to
 * stop the spinning ray.
 */
package com.simple.common.dialog

import app.actions.PopupUtils
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.R
import com.simple.common.ads.AdsManager
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.WatchVideoButton
import com.ts.base.dialog.AnimatedDialog

class ReceiveDiamondDialog(var context: Activity,
    var title: String,
    var diamondCount: Int,
    var callback: Runnable,
) : AnimatedDialog(context, false) {
    /**
     * Holds the endlessly repeating ray rotation so that show() and giveReward can cancel it; it
     * has no end of its own.
     */
    private var rotateAnimation: ValueAnimator? = null
    private var scaleAnimation: ViewPropertyAnimator? = null
    private var mRootView: ViewGroup? = null
    private var actionBtn: WatchVideoButton? = null

    init {
        // The window behind the dialog is dimmed by 0.86.
        window?.setDimAmount(0.86f)
    }

    override fun show() {
        super.show()
        // The content is inflated again on every show(), so views and listeners are rebuilt each
        // time.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dlg_receive_diamond, null) as ViewGroup
        setContentView(mRootView!!)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val iconView = mRootView!!.findViewById<ImageView>(R.id.dialog_icon)
        val titleView = mRootView!!.findViewById<TextView>(R.id.dialog_title)
        val diamondCountView = mRootView!!.findViewById<TextView>(R.id.dialog_diamond_count)
        val rayView = mRootView!!.findViewById<ImageView>(R.id.dialog_ray)
        val starView = mRootView!!.findViewById<View>(R.id.dialog_star)
        titleView.setText(title)
        actionBtn = mRootView!!.findViewById(R.id.dialog_action)
        actionBtn!!.setButtonLabel(context.getString(R.string.watch_video_to_get))
        actionBtn!!.setOnClickListener { onWatchVideoClick(it) }
        val giveRewardBtn = mRootView!!.findViewById<View>(R.id.dialog_give_reward)
        // The claim button credits the base amount with multiplier 1; the video path uses 2.
        giveRewardBtn.setOnClickListener { giveReward(1) }
        diamondCountView.text = "+$diamondCount"
        // Icon and ray start at zero scale so the animations below can grow them from nothing.
        iconView.setScaleX(0f)
        iconView.setScaleY(0f)
        rayView.visibility = View.VISIBLE
        rayView.setScaleX(0f)
        rayView.setScaleY(0f)

        // Cancels a rotation left from an earlier show() so an endless animator is not left
        // running without a reference.
        if (rotateAnimation != null) {
            rotateAnimation!!.cancel()
        }
        // Turns linearly from 0 to 360 degrees every 22 seconds and repeats forever; the listener
        // copies each value onto the ray.
        rotateAnimation = ValueAnimator.ofFloat(0f, 360f).also {
            it.interpolator = LinearInterpolator()
            it.repeatCount = ValueAnimator.INFINITE
            it.duration = 22000L
            it.addUpdateListener { animation -> onRotateUpdate(rayView, animation) }
            it.start()
        }

        // The icon grows first: a 100 ms delay plus a 200 ms scale, so it finishes at 300 ms.
        scaleAnimation = iconView.animate().scaleX(1f).scaleY(1f).also {
            it.interpolator = LinearInterpolator()
            it.startDelay = 100
            it.setDuration(200)
            it.start()
        }

        // Ray, count, star and title all start at 400 ms and finish at 700 ms, after the icon has
        // fully grown.
        rayView.animate().setStartDelay(400).scaleX(1f).scaleY(1f).setDuration(300).start()
        diamondCountView.animate().setStartDelay(400).alpha(1f).setDuration(300).start()
        starView.animate().setStartDelay(400).alpha(1f).setDuration(300).start()
        titleView.animate().setStartDelay(400).alpha(1f).setDuration(300).start()
    }

    private fun onWatchVideoClick(view: View?) {
        // The view's context may be the Activity itself or a ContextWrapper around it, so one
        // level of unwrapping is tried.
        val activityContext: Activity? = if (view!!.context is Activity) {
            view.context as Activity
        } else {
            val contextWrapper = view.context as ContextWrapper
            val baseContext = contextWrapper.baseContext
            if (baseContext is Activity) baseContext else null
        }
        // Crediting happens only in onReward, which doubles the amount and then calls
        // AdsManager.updateLastInterShowTime.
        AdsManager.showRewardVideo(activityContext!!, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
            override fun onReward() {
                giveReward(2)
                AdsManager.updateLastInterShowTime()
            }
        })
    }

    /**
     * Credits diamondCount times multiple, so a diamondCount of 10 gives 10 from the claim button
     * and 20 after a video, then closes and notifies the caller.
     */
    private fun giveReward(multiple: Int) {
        UserProxy.incrementDiamond(diamondCount * multiple)
        PopupUtils.showCountToast(diamondCount * multiple)
        dismiss()
        if (rotateAnimation != null) {
            rotateAnimation!!.cancel()
            rotateAnimation = null
        }
        callback.run()
    }

    /**
     * Takes each animated angle from 0 to 360 and sets it as the view's rotation in degrees.
     */
    private fun onRotateUpdate(view: ImageView, animation: ValueAnimator) {
        val value: Float = animation.getAnimatedValue() as Float
        view.rotation = value
    }
}
