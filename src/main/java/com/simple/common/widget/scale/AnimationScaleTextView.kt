/*
 * An open text view that shrinks while pressed, passing every touch event to AnimationScaleHelper.
 */
package com.simple.common.widget.scale

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

@SuppressLint("ClickableViewAccessibility")
open class AnimationScaleTextView(
    context: Context,
    attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

    private val mScaleHelper = AnimationScaleHelper(this)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Routed to the helper, which fires it on up only when no long click already ran.
        mScaleHelper.setClickListener(l)
    }

    fun setScaleValue(value: Float) {
        mScaleHelper.setScaleValue(value)
    }

}
