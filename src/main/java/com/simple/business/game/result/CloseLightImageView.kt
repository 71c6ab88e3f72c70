/*
 * Dims the image with a black overlay that fades in and out. fadeInThen records the view's size as
 * the overlay rect, animates alpha from 0 to targetAlpha over 500 ms and runs the given Runnable
 * at the end. fadeOut animates back to 0, then clears the rect, and onDraw paints the overlay only
 * while it is set.
 */
package com.simple.business.game.result

import android.animation.AnimatorListenerAdapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 关灯动画
 */
open class CloseLightImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    /**
     * Fraction from 0 to 1, turned into a 0 to 255 paint alpha in onDraw.
     */
    private var overlayAlpha = 1f
    private var bounds: RectF? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var targetAlpha = 0.65f

    fun fadeInThen(runnable: Runnable) {
        // Captured here once, so a later size change shows only after the next call.
        bounds = RectF(0f, 0f, width * 1f, height * 1f)
        paint.color = Color.BLACK
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, targetAlpha)
        animator.setDuration(500L)
        animator.addUpdateListener { animation ->
            overlayAlpha = animation.animatedValue as Float
            invalidate()
        }
        animator.addListener(RunOnAnimationEnd(runnable))
        animator.start()
    }

    fun fadeOut() {
        val animator: ValueAnimator = ValueAnimator.ofFloat(targetAlpha, 0f)
        animator.setDuration(500L)
        animator.addUpdateListener { animation ->
            overlayAlpha = animation.animatedValue as Float
            invalidate()
        }
        animator.addListener(
            object : AnimatorListenerAdapter() {
                // Clearing bounds only at the end keeps the overlay visible while it fades.
                override fun onAnimationEnd(animation: Animator) {
                    bounds = null
                    invalidate()
                }
            })
        animator.start()
    }

    /**
     * Final so subclasses cannot skip the overlay pass; the image is drawn first and the overlay
     * on top.
     */
    final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bounds != null) {
            // At 0.65 this gives (0.65*255).toInt() = 165; alpha goes back to 255 afterwards.
            paint.alpha = (overlayAlpha * 255).toInt()
            canvas.drawRect(bounds!!, paint)
            paint.alpha = 255
        }
    }

    /**
     * Adapts a Runnable to an animator listener, running it when the animation ends.
     */
    class RunOnAnimationEnd : AnimatorListenerAdapter {
        private val runnable: Runnable

        constructor(runnable: Runnable) {
            this.runnable = runnable
        }

        override fun onAnimationEnd(animation: Animator) {
            runnable.run()
        }
    }
}
