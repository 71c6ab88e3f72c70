/*
 * A RelativeLayout with press-scale touch handling whose width is forced to follow its height.
 */
package com.simple.common.widget.square

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.simple.common.widget.scale.AnimationScaleHelper

@SuppressLint("ClickableViewAccessibility")
class SquareHeightRelativeLayout(
    context: Context?,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

   private val mScaleHelper = AnimationScaleHelper(this)

    // 以高度作为宽度，保持正方形
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec stands in for the width, so a layout given exactly 120px of height is
        // also 120px wide and the parent's width spec is ignored.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        mScaleHelper.setClickListener(l)
    }

    fun setScaleValue(value: Float) {
        mScaleHelper.setScaleValue(value)
    }

}
