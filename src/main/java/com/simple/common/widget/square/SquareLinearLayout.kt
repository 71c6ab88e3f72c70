/*
 * A LinearLayout whose height spec is replaced by its width spec, so width alone sizes the square.
 */
package com.simple.common.widget.square

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class SquareLinearLayout(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
