/*
 * A RelativeLayout measured with its width spec on both axes, keeping it square based on width.
 */
package com.simple.common.widget.square

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareRelativeLayout(
        context: Context?,
        attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
