/*
 * Card-flip container whose first child is the front face and second child the back, taken at
 * inflation. flipToBack turns the front edge-on around the Y axis, hides it, shows the back and
 * turns that in from the other side; the two halves run one after the other. isPlaying drops any
 * new flip until the second half ends. resetToFront and flipToBackNoAnimation set the faces
 * directly without animating.
 */
package com.simple.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

class FlipRelativeLayout: RelativeLayout {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Null until onFinishInflate; the flip methods force-unwrap them, so calling a flip before
     * inflation or with fewer than two children throws.
     */
    private var mFrontView: View? = null
    private var mBackView: View?=null

    private var isPlaying : Boolean = false

    private var duration : Long = 200

    override fun onFinishInflate() {
        super.onFinishInflate()
        mFrontView = getChildAt(0)
        mBackView = getChildAt(1)
    }

    fun resetToFront()
    {
        // Rotations go back to 0 so the next flip starts from a flat face.
        mFrontView?.visibility = View.VISIBLE
        mFrontView?.rotationY = 0f
        mBackView?.visibility = View.GONE
        mBackView?.rotationY = 0f
    }

    private fun flipToFront()
    {
        flipAnimation(mBackView!!,mFrontView!!,1)
    }

    fun flipToBack()
    {
        flipAnimation(mFrontView!!,mBackView!!,-1)
    }

    fun flipToBackNoAnimation(){
        mFrontView?.visibility = View.GONE
        mFrontView?.rotationY = 0f
        mBackView?.visibility = View.VISIBLE
        mBackView?.rotationY = 0f
    }


    /**
     * 翻转动画：先把 visibleView 从 0 度转到 90 度后隐藏，再把 hiddenView 从 -90 度转回 0 度
     * @param visibleView 当前显示的一面
     * @param hiddenView 当前隐藏的一面
     * @param flipDirection 翻转方向，1 或 -1
     */
    private fun flipAnimation(visibleView: View, hiddenView: View, flipDirection: Int) {
        // A flip requested while one runs is ignored, not queued.
        if (isPlaying) return
        isPlaying = true
        //视角变化
        val scale: Float = resources.displayMetrics.density
        // A far camera keeps the perspective from stretching the view as it nears 90 degrees; e.g.
        // density 3 gives 30000.
        val cameraDistance: Float = 10000 * scale
        visibleView.cameraDistance = cameraDistance
        hiddenView.cameraDistance = cameraDistance

        // With flipDirection -1 the front turns 0 to -90 and the back then enters from 90 to 0, so
        // both halves turn the same way; accelerating out and decelerating in makes them read as
        // one motion.
        val visibleViewAnimator = ObjectAnimator.ofFloat(visibleView, "rotationY", 0f , 90f * flipDirection)
        visibleViewAnimator.interpolator = AccelerateInterpolator()
        visibleViewAnimator.duration = duration

        val hiddenViewAnimator = ObjectAnimator.ofFloat(hiddenView,"rotationY",-90f * flipDirection,0f)
        hiddenViewAnimator.interpolator = DecelerateInterpolator()
        hiddenViewAnimator.duration = duration
        hiddenViewAnimator.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animator: Animator) {
                isPlaying = false
            }
        })

        // At 90 degrees the face is edge-on, so swapping visibility here hides the switch; the
        // second half starts only from this point.
        visibleViewAnimator.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animator: Animator) {
                visibleView.visibility = View.GONE
                hiddenView.visibility = View.VISIBLE
                hiddenViewAnimator.start()
            }
        })

        visibleViewAnimator.start()

    }
}
