/*
 * Sizes the view to the full offered width and a height of width / 1.6, ignoring the height spec,
 * so 320 px wide gives 200 px tall.
 */
package com.simple.business.discovery.blind

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TopImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, (width / 1.6f).toInt())
    }
}
