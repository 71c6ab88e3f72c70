/*
 * Loading overlay with a preview thumbnail and a progress bar. onFinishInflate inflates the
 * content into contentView; showPreview loads the thumbnail and slides the close button, bottom
 * bar and zoom area in, then starts a timed progress animation that also runs the caller's
 * callback. hide dismisses the overlay, but first waits out a minimum display time that is set
 * when progress starts. dismiss jumps progress to 100%, slides the parts out, fades the whole view
 * to GONE, runs the end callback and posts EditLoadingViewRemovedEvent. showPreview and dismiss
 * dereference contentView with !!, so they need onFinishInflate to have run first.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.animation.ValueAnimator
import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.common.model.event.EditLoadingViewRemovedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.scale.AnimationScaleImageView
import app.json.MainThreadRunner

class EditLoadingView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    companion object {
        const val initialValue = 0
    }

    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    private var contentView: ViewGroup? = null
    private var progressAnimator: ValueAnimator? = null

    // 用于跟踪最小显示时间
    private var minimumEndTime = 0L

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflated with no parent, so its layout params come from the addView call below.
        contentView = LayoutInflater.from(context).inflate(R.layout.game_edit_loading, null, false) as ViewGroup?
        progressBar = contentView?.findViewById(R.id.loadingProgress)
        percentText = contentView?.findViewById(R.id.progressText)

        contentView?.findViewById<AnimationScaleImageView>(R.id.btnClose)?.setOnClickListener {
            // 禁用点击事件
        }

        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun startProgressAnimation(callback: Runnable) {
        // 启动进度条动画
        callback.run()
        this.progressAnimator?.cancel()
        // The minimum end is 2.5 s after progress starts, 0.5 s longer than the 2 s climb to 95%,
        // so the bar rests at 95% briefly before hide can dismiss.
        this.minimumEndTime = System.currentTimeMillis() + 2500
        // Stops at 95, so the last step to 100 comes only from dismiss.
        this.progressAnimator = ValueAnimator.ofInt(initialValue, 95).setDuration(2000)
        this.progressAnimator?.interpolator = AccelerateDecelerateInterpolator()
        this.progressAnimator?.addUpdateListener {
            progressBar?.progress = it.animatedValue as Int
            percentText?.text = "${progressBar?.progress}%"
        }
        
        this.progressAnimator?.start()
    }

    fun showPreview(image: JigsawImage, startAnim: Runnable) {
        // 图片展示区
        val imageView = contentView!!.findViewById<ImageView>(R.id.previewImage)
        GlideApp.with(this).load(image.thumbnail).into(imageView)

        // 关闭按钮
        contentView!!.findViewById<View>(R.id.btnClose).apply {
            translationY = -300f
        }.animate().translationY(0f).alpha(1f).setDuration(500).start()

        // 底部进度条区域
        contentView!!.findViewById<View>(R.id.loadingContainer).apply {
            translationY = 300f
        }.animate().translationY(0f).alpha(1f).setDuration(500).start()

        // 缩放区域
        contentView!!.findViewById<View>(R.id.zoomView).apply {
            val screenWidth = this@EditLoadingView.context?.run {
                val metrics = DisplayMetrics()
                val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                manager.defaultDisplay?.getMetrics(metrics)
                metrics.widthPixels
            } ?: 0
            // Starts half a screen width to the right, with a zero offset when there is no
            // context.
            translationX = screenWidth / 2.0F
        }.animate().translationX(0F).alpha(1F).setDuration(500).withEndAction { startProgressAnimation(startAnim) }.start()
    }

    private fun dismiss(endAction: Runnable) {
        // Cancelling first keeps a pending animator update from overwriting the 100% set below.
        progressAnimator?.cancel()

        progressBar?.progress = 100
        percentText?.text = "100%"

        // 关闭按钮退出动画
        contentView!!.findViewById<View>(R.id.btnClose).animate().translationY(-300F)
            .setInterpolator(AnticipateOvershootInterpolator(1.4F)).alpha(0F).setDuration(600).start()

        // 底部进度条区域
        contentView!!.findViewById<View>(R.id.loadingContainer).animate().translationY(300F)
            .setInterpolator(AnticipateOvershootInterpolator(1.4F)).alpha(0F).setDuration(600).start()

        // 缩放区域
        val zoomAnimator = contentView!!.findViewById<View>(R.id.zoomView).animate()
        val screenWidth = context?.run {
            val metrics = DisplayMetrics()
            val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            manager.defaultDisplay?.getMetrics(metrics)
            metrics.widthPixels
        } ?: 0
        zoomAnimator.translationX(-screenWidth / 2F).alpha(0F).setDuration(700)
            .setInterpolator(AnticipateOvershootInterpolator(1.4F)).start()

        // The fade begins 300 ms in and lasts 400 ms, so the view turns GONE about 700 ms after
        // dismiss, while endAction runs at 450 ms, during the fade.
        this.animate().alpha(0F).setStartDelay(300).setDuration(400).withEndAction {
            visibility = View.GONE
        }.start()

        MainThreadRunner.postDelayed(endAction, 450)

        // Posted at once, before any of the exit animations finish.
        EventBus.getDefault().post(EditLoadingViewRemovedEvent())
    }

    // 隐藏前检查最小显示时间
    fun hide(callback: Runnable) {
        // Zero means progress never started, so dismissal is immediate. Otherwise, for example, a
        // hide called 1000 ms after progress started waits the remaining 1500 ms.
        if (minimumEndTime != 0L && System.currentTimeMillis() <= minimumEndTime) {
            MainThreadRunner.postDelayed({
                this.dismiss(callback)
            }, minimumEndTime - System.currentTimeMillis())

            return
        }

        this.dismiss(callback)
    }
}
