/*
 * Draws outlined text: a second AppCompatTextView built from the same attributes is kept in step
 * with this view and drawn first with a widened fill-and-stroke paint in the stroke color, then
 * this view's own text paints on top. Setters for padding, size, background, layout params and
 * selection, plus the measure and layout passes, are mirrored onto the copy so both texts line up.
 * Stroke width in dp and color come from styled attributes, and a color state list takes
 * precedence over the single color.
 */
package com.simple.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.soltevik.wordle.blockpuzzle.puzzle.fill.R

/**
 * Text view drawn with an outline: a second text view behind it paints the stroke.
 */
class StrokeTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * Never added to the hierarchy; it is only measured, laid out and drawn by hand from this
     * view's callbacks.
     */
    private val mBackgroundText: AppCompatTextView = AppCompatTextView(context, attrs)

    private var strokeWidthDp = 4
    private var strokeColor = Color.parseColor("#7E002B")
    private var strokeColorList : ColorStateList? = null

    init {
        // The superclass constructor has already run, so typeface is the one it resolved from
        // attrs.
        mBackgroundText.typeface = typeface
        try{
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.quadAttrs)
            // Index 3 is the width in dp, 1 the single color and 2 the state list, which stays
            // null when absent.
            strokeWidthDp = attributes.getInt(3,strokeWidthDp)
            strokeColor = attributes.getColor(1,strokeColor)
            strokeColorList = attributes.getColorStateList(2)
            attributes.recycle()
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val paint: Paint = mBackgroundText.paint
        val strokeWidthPx = strokeWidthDp * context.resources.displayMetrics.density
        // Truncated to whole pixels: e.g. 4 dp at density 2.625 gives 10.5, applied as 10.
        paint.strokeWidth = strokeWidthPx.toInt().toFloat()
        paint.style = Paint.Style.FILL_AND_STROKE
        mBackgroundText.text = text
        if(strokeColorList!=null)
        {
            mBackgroundText.setTextColor(strokeColorList!!)
        }else{
            mBackgroundText.setTextColor(strokeColor)
        }
        mBackgroundText.gravity = this.gravity
        mBackgroundText.draw(canvas)
        // Stroke first, then super, so the normal fill covers the inner half of the stroke.
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Same bounds as this view, so the copy wraps and aligns its text identically.
        mBackgroundText.layout(left, top, right, bottom)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bgCaption = mBackgroundText.text
        // Keeps the copy's text current before measuring so both measure the same lines.
        if (bgCaption == null || bgCaption != text) {
            mBackgroundText.text = text
            postInvalidate()
        }
        mBackgroundText.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setBackgroundResource(resid: Int) {
        mBackgroundText.setBackgroundResource(resid)
        super.setBackgroundResource(resid)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        mBackgroundText.layoutParams = params
        super.setLayoutParams(params)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBackgroundText.setPadding(left, top, right, bottom)
        super.setPadding(left, top, right, bottom)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mBackgroundText.isSelected = selected
    }

    /**
     * No visible effect while strokeColorList is set, since onDraw prefers the list.
     */
    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        invalidate()
    }

    override fun setTextSize(size: Float) {
        mBackgroundText.textSize = size
        super.setTextSize(size)
    }

    fun setBackgroundShadowColor(shadowColor: Int) {
        // The shadow is set on the copy only, so it draws beneath the stroke.
        mBackgroundText.setShadowLayer(2f, 0f, 1f, shadowColor)
    }

}
