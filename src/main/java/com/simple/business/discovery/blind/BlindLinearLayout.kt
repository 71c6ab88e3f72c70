/*
 * Forces its height to the measured width divided by 0.77, so a 308 px wide layout is exactly 400
 * px tall whatever the parent allows.
 */
package com.simple.business.discovery.blind

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BlindLinearLayout(context: Context?, attr: AttributeSet?) : LinearLayout(context, attr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = (width / 0.77f).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
