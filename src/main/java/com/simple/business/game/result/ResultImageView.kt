/*
 * Shows a result image with a dimming overlay, a row of star icons and a dismiss control, all from
 * one inflated layout. loadLightImage loads the file into the overlay view through Glide and
 * attaches that layout. setupStars fills in the stars, the star animation and the dismiss click
 * handler, and dismiss fades the overlay and the dismiss view away. The static helpers take the
 * view as an owner argument and write its private fields directly.
 */
package com.simple.business.game.result

import com.simple.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import app.json.MainThreadRunner
import app.result.LightPlayFinishedRunnable
import app.result.ResultImageClickListener

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.simple.common.AppSetting
import com.simple.common.model.glide.GlideApp

import java.io.File

open class ResultImageView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Inflated without a parent, so nothing shows until loadLightImage adds it to this layout.
     */
    private val contentView: ViewGroup =
        LayoutInflater.from(context).inflate(R.layout.layout_result_image_view, null, false) as ViewGroup
    private val lightView = contentView.findViewById<CloseLightImageView>(R.id.light_view)
    private val dismissView = contentView.findViewById<ViewGroup>(R.id.dismiss_view)
    private var earnedStars = 0
    private var totalStars = 0
    private var starContainer: LinearLayout? = null

    private var animationView: LottieAnimationView? = null

    fun playLightThen(level: Int, runnable: Runnable) {
        // When AppSetting.isNewbiePackRewarded() returns true, no fade starts and the runnable is
        // not handed on, so this method never leads to it running.
        if (AppSetting.isNewbiePackRewarded()) {
            return
        }
        lightView.fadeInThen(LightPlayFinishedRunnable(this, level, runnable))
    }

    fun loadLightImage(fragment: Fragment, file: File) {
        val request =
            GlideApp.with(fragment).load(file).diskCacheStrategy(DiskCacheStrategy.ALL)
        request.into(lightView)
        // This gives contentView a parent, so a second call throws IllegalStateException.
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    companion object {
        /**
         * A Lottie repeat count of 0, so the animation plays once.
         */
        const val NO_REPEAT: Int = 0

        @JvmStatic
        fun setupStars(
            owner: ResultImageView,
            earnedStars: Int,
            totalStars: Int,
            openFinishCallback: Runnable
        ) {
            owner.earnedStars = earnedStars
            owner.totalStars = totalStars
            owner.starContainer = owner.contentView.findViewById(R.id.star_container)
            owner.animationView = owner.contentView.findViewById(R.id.lottie_view)
            owner.animationView?.setAnimation(R.raw.result_star_1_good)
            // Only a full score shows the animation and posts openFinishCallback 1600 ms later;
            // otherwise the view is gone and this method posts no callback.
            if (earnedStars == totalStars) {
                owner.animationView?.repeatCount = NO_REPEAT
                owner.animationView?.visibility = View.VISIBLE
                MainThreadRunner.postDelayed(openFinishCallback, 1600L)
            } else {
                owner.animationView?.visibility = View.GONE
            }
            // Runs in both branches, so the animation also plays while the view is gone.
            owner.animationView?.playAnimation()
            val starWidth = owner.context.resources.getDimension(R.dimen.size_20dp).toInt()
            val starOffset = owner.context.resources.getDimension(R.dimen.size_54dp).toInt()
            // One icon per total star, lit for the first earnedStars: 2 earned of 3 gives lit,
            // lit, dark. Each call appends to the container.
            for (index in 0 until totalStars) {
                val imageView = ImageView(owner.context)
                val params = LinearLayout.LayoutParams(starWidth, starWidth)
                params.marginStart = starOffset
                params.marginEnd = starOffset
                if (index < owner.earnedStars) {
                    imageView.setImageResource(R.drawable.star_light)
                } else {
                    imageView.setImageResource(R.drawable.star_dark)
                }
                // Throws if the layout has no star_container view.
                owner.starContainer!!.addView(imageView, params)
            }

            owner.dismissView.animate().alpha(1f).setDuration(300L).start()
            owner.dismissView.setOnClickListener(
                ResultImageClickListener(
                    earnedStars,
                    totalStars,
                    owner
                )
            )
        }

        @JvmStatic
        fun hideDismissView(owner: ResultImageView) {
            owner.dismissView.visibility = View.GONE
        }
    }

    /**
     * Set by the first dismiss and never cleared, so later calls do nothing.
     */
    private var closing = false
    fun dismiss() {
        if (closing) return
        closing = true
        lightView.fadeOut()
        // The view is hidden only when its 300 ms fade ends, so it stays clickable meanwhile; the
        // closing flag stops repeat clicks from restarting the fades.
        dismissView.animate().alpha(0f).setDuration(300L).withEndAction {
            hideDismissView(this)
        }.start()
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the width spec for the height as well, as SplitGroupPreviewView does.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
