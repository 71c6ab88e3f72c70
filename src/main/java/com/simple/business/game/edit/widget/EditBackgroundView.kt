/*
 * Draws an optional bitmap, centred, behind the image resource the ImageView shows. loadBackground
 * decodes and scales that bitmap once, caches it in background, and sets the foreground image on
 * every call. onDraw paints the cached bitmap only while visible is true, which
 * setBackgroundVisible or show turns on. Until loadBackground has run, turning visibility on draws
 * nothing extra.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.simple.common.music.SoundManager

class EditBackgroundView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    companion object {
        @JvmStatic
        fun show(view: EditBackgroundView) {
            // Sets the flag without playing a sound, unlike setBackgroundVisible.
            view.visible = true
            view.invalidate()
        }
    }

    private var background: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var visible = false

    fun setBackgroundVisible(visible: Boolean, playBtnSound: Boolean) {
        this.visible = visible
        invalidate()

        if (playBtnSound) {
            SoundManager.playSound("sound/click.mp3")
        }
    }

    fun loadBackground(rows: Int, @DrawableRes bgResId: Int) {
        // Decoding happens only on the first call; later calls keep the cached bitmap even with a
        // different rows value.
        if (background == null) {
            val backgroundRes = if (rows <= 2) R.drawable.ic_background_small else R.drawable.ic_background_normal
            val bitmap = BitmapFactory.decodeResource(context.resources, backgroundRes)
            val targetWidth = context.resources.getDimension(R.dimen.game_edit_background_width).toInt()
            val width = bitmap.width
            val height = bitmap.height
            // Height is scaled by the same factor as width to keep the aspect ratio; for example,
            // a 300x200 bitmap with a 600 px target gives scale 2 and a 600x400 result.
            val scale = targetWidth * 1F / width
            val scaledWidth = (width * scale).toInt()
            val targetHeight = (height * scale).toInt()

            background = if (!bitmap.isRecycled) {
                try {
                    Bitmap.createScaledBitmap(bitmap, scaledWidth, targetHeight, true)
                } catch (e: OutOfMemoryError) {
                    // OOM 时发起更积极的内存清理，然后重试
                    System.gc()
                    Runtime.getRuntime().runFinalization()
                    System.gc()
                    Bitmap.createScaledBitmap(bitmap, scaledWidth, targetHeight, true)
                }
            } else {
                null
            }
        }

        setImageResource(bgResId)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!visible) return

        val background = background ?: return

        // Centres the bitmap; when it is larger than the view, left or top goes negative and the
        // edges are clipped.
        val left = (width - background.width).div(2F)
        val top = (height - background.height).div(2F)

        canvas.drawBitmap(background, left, top, paint)
    }

}
