/*
 * Gives a view a press-to-shrink effect with its own click and long-click dispatch. A host view
 * forwards every touch event to onTouchEvent. On down it shrinks the target to mScaleValue and
 * schedules a long-click message. On up, cancel or a large move it restores scale 1 and drops the
 * pending message. A click fires on up only if the press was not cancelled and no long click ran.
 * The Handler exists only after setLongClickListener, so until then every mHandler call does
 * nothing.
 */
package com.simple.common.widget.scale

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

class AnimationScaleHelper(private val mTarget: View) {

    companion object {
        const val SCALE_VALUE_JIGSAW_IMAGE = 0.97f

        /**
         * Message code that the Handler matches before running the long-click listener.
         */
        const val MESSAGE_LONG_CLICK = 1001
    }

    private var mHandler: Handler? = null

    /**
     * Scale the target shrinks to while pressed; 1.0 is the resting scale that release returns to.
     */
    private var mScaleValue = 0.85f

    // 按下的X坐标
    private var mDownX = 0f

    // 按下的Y坐标
    private var mDownY = 0f

    // 取消按下的状态
    private var isCancel = false

    // 是否调用了长按事件
    private var isCallLongTouch = false

    // 点击事件接口
    private var mClickListener: View.OnClickListener? = null

    // 长按事件接口
    private var mLongClickListener: View.OnLongClickListener? = null

    // 按下动画
    private var mScaleAnimator: ValueAnimator? = null

    private fun cancelAnimator() {
        mScaleAnimator?.let {
            it.cancel()
            mScaleAnimator = null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onTouchEvent(event: MotionEvent): Boolean {
        // 当控件禁用交互时不执行动画效果
        if (!mTarget.isEnabled) {
            // A disabled target still consumes the whole gesture, so parents receive nothing and
            // no click or animation happens.
            return true
        }

        val action = event.action

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                isCancel = false
                mDownX = event.x
                mDownY = event.y

                playAnimator(false)
                isCallLongTouch = false

                // 触发按下事件的时候就开启消息，500毫秒后执行长按事件
                mHandler?.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, 500)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                // The threshold is a third of the width on both axes, so a 300px-wide view
                // releases once the finger drifts 100px horizontally or vertically from the down
                // point.
                val range = mTarget.width / 3.0f

                // 当手指移动到控件外部的时候，取消恢复动画效果
                if (!isCancel) {
                    if (abs(mDownX - moveX) >= range || abs(mDownY - moveY) >= range) {
                        playAnimator(true)
                        isCancel = true
                        // 当取消恢复的时候表明手指移动出去，应该取消长按事件
                        mHandler?.removeMessages(MESSAGE_LONG_CLICK)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // After a cancel or a large move the view is already restored, so up does nothing
                // and no click fires.
                if (!isCancel) {
                    // 触发点击事件后如果长按事件已经触发了的话，则不会再执行点击事件
                    if (mClickListener != null && !isCallLongTouch) {
                        mClickListener?.onClick(mTarget)
                    }
                    playAnimator(true)
                    // 手指抬起时取消触发长按事件
                    mHandler?.removeMessages(MESSAGE_LONG_CLICK)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // 事件被取消时取消长按事件
                playAnimator(true)
                mHandler?.removeMessages(MESSAGE_LONG_CLICK)
                // 取消按动效果
                isCancel = true
            }
            // A second finger only stops the long click; the view stays shrunk and a later up can
            // still click.
            MotionEvent.ACTION_POINTER_2_DOWN -> {
                // 当第二根手指按下时取消长按事件
                mHandler?.removeMessages(MESSAGE_LONG_CLICK)
            }
            else -> Unit
        }
        return true
    }

    fun playAnimator(isRelease: Boolean) {
        // Any running animation is stopped first, so only one animator drives the scale at a time.
        cancelAnimator()

        if (mScaleAnimator == null) {
            val from = if (isRelease) mScaleValue else 1.0f
            val to = if (isRelease) 1.0f else mScaleValue
            mScaleAnimator = ValueAnimator.ofFloat(from, to).apply {
                interpolator = DecelerateInterpolator()
                duration = 200L
                addUpdateListener {
                    val scaleValue = it.animatedValue as Float
                    mTarget.scaleX = scaleValue
                    mTarget.scaleY = scaleValue

                    // The interpolator ends at fraction 1, so the last frame equals the end value
                    // and the animator is released.
                    if (scaleValue == to) {
                        cancelAnimator()
                    }
                }
                start()
            }
        }
    }

    /**
     * 设置长按事件的监听器
     *
     * @param listener 需要设置长按的监听器
     */
    fun setLongClickListener(listener: View.OnLongClickListener?) {
        mLongClickListener = listener

        if (mHandler == null) {
            // Created only once; later calls just replace mLongClickListener, which this callback
            // reads when the message arrives.
            mHandler = Handler { msg ->
                if (msg.what == MESSAGE_LONG_CLICK) {
                    mLongClickListener?.let {
                        // Set before calling out so that the following up skips the click.
                        isCallLongTouch = true
                        it.onLongClick(mTarget)
                    }
                }
                return@Handler true
            }
        }
    }

    /**
     * 设置点击事件的监听器
     *
     * @param listener 需要设置点击的监听器
     */
    fun setClickListener(listener: View.OnClickListener?) {
        mClickListener = listener
    }

    fun setScaleValue(value: Float) {
        mScaleValue = value
    }
}
