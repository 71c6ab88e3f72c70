/*
 * Draws a day-of-month number in black over a fixed background image. setNumber stores the value
 * and invalidates the view, and onDraw then paints the number on top of the drawable.
 */
package com.simple.business.discovery.daily.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.simple.R

class DailyNumberView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    private var number = 0

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setImageResource(R.drawable.bg_daily_number)
        textPaint.setColor(Color.BLACK)
        textPaint.setTextAlign(Paint.Align.CENTER)
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.dp_17))
        val typeface = ResourcesCompat.getFont(context, R.font.rubikone)
        textPaint.setTypeface(typeface)
    }

    /**
     * 设置文字
     */
    fun setNumber(number: Int) {
        this.number = number
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // CENTER alignment centers the text horizontally on width/2; the baseline sits at
        // height/1.6, e.g. 62.5 px in a 100 px tall view.
        canvas.drawText(number.toString(), width / 2f, height / 1.6f, textPaint)
    }
}
