/*
 * Button that decodes a drawable into a bitmap once at construction and draws it centered on top
 * of its normal rendering, using a paint with anti-aliasing and bitmap filtering on.
 */
package com.simple.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.soltevik.wordle.blockpuzzle.puzzle.fill.R

class DownloadButton(mContext: Context, attrs: AttributeSet) : AppCompatButton(mContext,attrs){

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val iconBitmap : Bitmap = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_download_icon)

    init {
        paint.isFilterBitmap = true
    }

    override fun onDraw(canvas: Canvas) {
        // Calling super first lets the icon paint over the button's background and text; e.g.
        // width 200 and icon width 48 put the icon's left edge at 76.
        super.onDraw(canvas)
        // Draw the icon centered over the button
        canvas.drawBitmap(iconBitmap, ((width - iconBitmap.width)/2f), ((height - iconBitmap.height)/2f),paint)
    }
}
