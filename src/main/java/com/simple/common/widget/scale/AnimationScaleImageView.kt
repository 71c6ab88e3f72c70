/*
 * An image view that shrinks on press through AnimationScaleHelper and can paint an extra bitmap
 * at its top-right corner.
 */
package com.simple.common.widget.scale

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("ClickableViewAccessibility")
class AnimationScaleImageView(
    context: Context?,
    attrs: AttributeSet?
) : AppCompatImageView(context!!, attrs) {

    private val mScaleHelper = AnimationScaleHelper(this)

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mRightTopBitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mRightTopBitmap?.let {
            val padding = 20f
            // The bitmap's right edge meets the view's right edge, 20px down; width 200 with a
            // 40px bitmap gives left 160.
            val left = (width - it.width).toFloat()

            canvas.drawBitmap(
                it,
                left,
                padding,
                mPaint
            )
        }
    }

    fun setRightTopBitmap(bitmap: Bitmap?) {
        mRightTopBitmap = bitmap
        // Redraw so that onDraw picks up the new or removed bitmap.
        invalidate()
    }

    /**
     * Super is never called, so the built-in click handling never runs and the helper delivers
     * clicks instead.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        mScaleHelper.setClickListener(l)
    }

    /**
     * Returns this so calls can be chained.
     */
    fun setScaleValue(value: Float): AnimationScaleImageView {
        mScaleHelper.setScaleValue(value)
        return this
    }
}
