/*
 * Image view for a puzzle piece that can rotate its drawing about its centre and play a short
 * brightness flicker. startFlicker creates a 300 ms animator that writes a colour filter into the
 * piece's flickerFilter on each frame and invalidates. onDraw copies that filter onto the
 * BitmapDrawable before drawing. When the value reaches 1F, the filter is cleared, the animator
 * reference is dropped and endAction runs.
 */
package com.simple.business.game.edit.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.simple.common.model.jigsaw.JigsawPiece

class EditPieceFlickerImageView(context: Context, attr: AttributeSet) : AppCompatImageView(context, attr) {
    @SuppressLint("ObjectAnimatorBinding")
    private inner class FlickerAnimator(val piece: JigsawPiece, endAction: Runnable?) : ValueAnimator() {
        init {
            // Runs from 1.3 down to 1, so the piece starts 30% brighter and fades back to its
            // normal colours.
            setFloatValues(1.3f, 1f)
            duration = 300
            addUpdateListener {
                val value = it.animatedValue as Float
                if (value == 1F) {
                    this.piece.flickerFilter = null

                    clearAnimator(this@EditPieceFlickerImageView)
                    endAction?.run()
                } else {

                    piece.flickerFilter = ColorMatrix().run {
                        // Multiplies red, green and blue by value and leaves alpha alone; at 1.15
                        // a channel of 200 becomes 230.
                        setScale(value, value, value, 1f)
                        ColorMatrixColorFilter(this)
                    }
                }

                this@EditPieceFlickerImageView.invalidate()
            }
        }
    }

    private var flickerAnimator: FlickerAnimator? = null
    var rotate = 0F
        set(rotate) {
            field = rotate
            invalidate()
        }

    fun startFlicker(piece: JigsawPiece, endAction: Runnable?) {
        // While a flicker runs, further calls are ignored, and the endAction passed with an
        // ignored call is never run.
        if (flickerAnimator != null) return
        this.flickerAnimator = FlickerAnimator(piece, endAction)
        flickerAnimator?.start()
    }


    override fun onDraw(canvas: Canvas) {
        try {

            // With no flicker running the filter is cleared. Setting it invalidates, so it is set
            // only when it changes. This throws when the drawable is not a BitmapDrawable; the
            // catch lets drawing go on.
            val drawable = (drawable as BitmapDrawable)
            val filter = flickerAnimator?.piece?.flickerFilter
            if (drawable.colorFilter != filter) drawable.colorFilter = filter
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (rotate != 0F) {
            // Saving and restoring keeps the rotation from carrying over into drawing after this
            // view.
            canvas.save()
            // 旋转画布
            canvas.rotate(rotate, width / 2F, height / 2F)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }

    companion object {
        @JvmStatic
        fun clearAnimator(view: EditPieceFlickerImageView) {
            view.flickerAnimator = null
        }
    }
}
