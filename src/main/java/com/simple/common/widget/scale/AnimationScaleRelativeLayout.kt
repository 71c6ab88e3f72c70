/*
 * An open RelativeLayout that shrinks while pressed, handing every touch event to
 * AnimationScaleHelper.
 */
package com.simple.common.widget.scale

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

@SuppressLint("ClickableViewAccessibility")
open class AnimationScaleRelativeLayout(
        context: Context,
        attrs: AttributeSet
) : RelativeLayout(context, attrs) {

    private val mScaleHelper = AnimationScaleHelper(this)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The helper stores the listener and runs it on finger up unless the press was cancelled.
        mScaleHelper.setClickListener(l)
    }

    fun setScaleValue(value: Float) {
        mScaleHelper.setScaleValue(value)
    }

}
