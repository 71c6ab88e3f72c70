/*
 * A LinearLayout that shrinks while pressed by routing all of its touches to AnimationScaleHelper.
 */
package com.simple.common.widget.scale

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

@SuppressLint("ClickableViewAccessibility")
class AnimationScaleLinearLayout(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val mScaleHelper = AnimationScaleHelper(this)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The listener is kept by the helper, which calls it on finger up, instead of by the View
        // itself.
        mScaleHelper.setClickListener(l)
    }

    fun setScaleValue(value: Float) {
        mScaleHelper.setScaleValue(value)
    }

}
