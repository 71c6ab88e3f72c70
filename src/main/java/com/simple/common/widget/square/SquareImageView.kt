/*
 * An image view measured from its width spec on both axes, so an exact 200px width yields 200 by
 * 200.
 */
package com.simple.common.widget.square

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class SquareImageView(
    context: Context,
    attrs: AttributeSet
) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
