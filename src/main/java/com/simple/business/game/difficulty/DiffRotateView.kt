/*
 * Shows a two-state toggle that flips between a front and a back label with an animation. A click
 * plays a sound and refuses with a toast unless at least three finished images exist. Otherwise it
 * runs a 0 to 1 float animator, forward or reversed, that moves, rotates and fades the images and
 * labels, while a second animator blends the background color. flipAnimator works as a busy flag:
 * RotateEndListener commits the end state through setRotated, which notifies the listener, and
 * then clears it with clearFlipAnimator.
 */
package com.simple.business.game.difficulty

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.simple.App
import com.simple.R
import com.simple.business.me.JigsawCache
import com.simple.common.music.SoundManager
import app.actions.CountToast

class DiffRotateView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val animDuration = 400L
    private val rotationAngle = 90F

    private val defaultColor = Color.parseColor("#ECE8F2")
    private val activeColor = Color.parseColor("#EDD2F9")

    /**
     * It is inflated without a parent, so the layout root's own params are dropped; this is why
     * init adds it with explicit MATCH_PARENT params.
     */
    private val contentView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.view_diff_rotate_layout, null, false) as ViewGroup
    private val frontText: TextView
    private val backText: TextView
    private val colorBackground: View
    private val leftImage: ImageView
    private val rightImage: ImageView

    /**
     * This is the committed state, and only setRotated changes it, which happens once an animation
     * has finished.
     */
    private var rotated = false

    /**
     * Non-null from the start of a flip until RotateEndListener clears it; while it is set, clicks
     * are ignored.
     */
    private var flipAnimator: ValueAnimator? = null
    private var colorAnimator: ValueAnimator? = null

    private var rotateListener: RotateListener? = null

    init {
        frontText = contentView.findViewById(R.id.rotate_front_text)
        backText = contentView.findViewById(R.id.rotate_back_text)
        colorBackground = contentView.findViewById(R.id.rotate_color_background)
        leftImage = contentView.findViewById(R.id.diff_rotate_left_img)
        rightImage = contentView.findViewById(R.id.diff_rotate_right_img)
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        contentView.setOnClickListener { handleClick() }
    }

    fun handleClick() {
        if (flipAnimator == null) {
            SoundManager.playSound("sound/click.mp3")

            // With fewer than 3 finished images only the click sound and the toast happen; state
            // and animators stay untouched.
            if (JigsawCache.finishedImages.size < 3) {
                val app = App.getInstance()!!
                CountToast.show(app, app.getString(R.string.jigsaw_rotate_limit), Toast.LENGTH_LONG)
                return
            }

            // Captured before anything starts, because `rotated` keeps its old value until the
            // animation ends.
            val wasRotated = rotated
            // Assigned inside apply so the busy guard is in place before the animation starts.
            val animator = ValueAnimator().apply { flipAnimator = this }
                    .setDuration(animDuration)
                    .apply { setFloatValues(0f, 1f) }

            // Measured once per click; for example, a width of 300 and an image width of 60 give
            // 240 px of travel at value 1.
            val translation = width - rightImage.width
            animator.addUpdateListener { frame -> updateFrame(translation, frame) }
            animator.addListener(RotateEndListener(this))

            // reverse() runs the value from 1 down to 0, so the labels are first set to the
            // rotated end state.
            if (wasRotated) {
                backText.alpha = 1f
                frontText.alpha = 0f
                animator.reverse()
            } else {
                backText.alpha = 0f
                frontText.alpha = 1f
                animator.start()
            }

            // This animator is not checked by the guard; reversing it fades from activeColor back
            // to defaultColor.
            colorAnimator = ValueAnimator.ofArgb(defaultColor, activeColor)
                    .setDuration(animDuration)
                    .apply { addUpdateListener { frame -> updateColor(frame) } }

            if (wasRotated) {
                colorAnimator!!.reverse()
            } else {
                colorAnimator!!.start()
            }
        }
    }

    private fun applyTranslation(translation: Int) {
        rightImage.translationX = translation * 1f
    }

    /**
     * At value 0.5 each label has alpha 0.5, both images are rotated 45 degrees and shifted by
     * half the travel, and the right image is half faded in.
     */
    private fun updateFrame(translation: Int, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        backText.alpha = value
        frontText.alpha = 1 - value
        rightImage.rotation = rotationAngle * value
        rightImage.translationX = translation * value
        leftImage.rotation = rotationAngle * value
        leftImage.translationX = translation * value
        rightImage.alpha = value
    }

    private fun updateColor(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        colorBackground.setBackgroundColor(value)
    }

    /**
     * Snaps straight to an end state without animating, and is used both for the initial state and
     * at the end of each flip.
     */
    fun setRotated(rotated: Boolean) {
        this.rotated = rotated

        if (rotated) {
            colorBackground.setBackgroundColor(activeColor)
            rightImage.alpha = 1f
            rightImage.rotation = rotationAngle
            val translation = width - rightImage.width
            rightImage.translationX = translation * 1f
            // Before the first layout both widths are still 0, so the posted call measures them
            // again once the view has been laid out.
            post {
                applyTranslation(width - rightImage.width)
            }
            backText.alpha = 1f
            frontText.alpha = 0f
        } else {
            colorBackground.setBackgroundColor(defaultColor)
            leftImage.rotation = 0f
            leftImage.translationX = 0f
            rightImage.alpha = 0f
            backText.alpha = 0f
            frontText.alpha = 1f
        }

        // The listener is told on every call, even when the value did not change.
        if (rotateListener != null) {
            rotateListener!!.onRotationChanged(rotated)
        }
    }

    /**
     * RotateEndListener calls this after setRotated, which lets the next click start a new flip.
     */
    fun clearFlipAnimator() {
        flipAnimator = null
    }

    fun setOnRotateListener(listener: RotateListener?) {
        rotateListener = listener
    }

    interface RotateListener {
        fun onRotationChanged(rotated: Boolean)
    }
}
