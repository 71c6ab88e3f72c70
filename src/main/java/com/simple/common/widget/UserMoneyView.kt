/*
 * Draws a coin balance: a coin icon on the left, a plus icon on the right and the formatted count
 * between them. Nothing is drawn until setCoinCount has run at least once. The first call decodes
 * the icons and jumps straight to the given count. Each later call animates from the count now
 * shown to the new one over 700 ms. Every animation frame updates curCoinCount and
 * curRemainingCoin and then redraws the view.
 */
package com.simple.common.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.simple.R
import java.text.DecimalFormat

class UserMoneyView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var coinBitmap: Bitmap? = null
    private var plusBitmap: Bitmap? = null

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val contentPaddingLeft: Float
    private val contentPaddingRight: Float
    private var curCoinCount = 0
    private var valueAnimator: ValueAnimator? = null
    private var curRemainingCoin: String? = null

    init {
        paint.textSize = context.resources.getDimension(R.dimen.default_text_size)
        paint.textAlign = Paint.Align.CENTER
        contentPaddingLeft = context.resources.getDimension(R.dimen.padding_15)
        contentPaddingRight = context.resources.getDimension(R.dimen.padding_20)
        paint.color = Color.BLACK
        paint.typeface = ResourcesCompat.getFont(context, R.font.arial)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // coinBitmap stays null until setCoinCount loads it, so the view is blank until then. The
        // text comes from curRemainingCoin, which only the animator's update listener sets.
        coinBitmap?.let {
            // draw coin
            canvas.drawBitmap(
                it, contentPaddingLeft, (height - it.height) / 2f, paint
            )

            // draw plus
            canvas.drawBitmap(
                plusBitmap!!,
                width - plusBitmap!!.width * 1f - contentPaddingRight,
                (height - plusBitmap!!.height) / 2f,
                paint
            )

            // draw coin text
            canvas.drawText(
                curRemainingCoin!!, width / 2f + contentPaddingLeft / 4.5f,
                height / 2f + paint.textSize / 3f, paint
            )
        }
    }

    fun setCoinCount(count: Int) {
        var isFirst = false
        if (coinBitmap == null) {
            isFirst = true
            var coinImage =
                BitmapFactory.decodeResource(resources, R.drawable.default_common_coin_icon)
            val w = context.resources.getDimension(R.dimen.default_image_icon_size_33).toInt()

            // calculate the scale according to the source size.
            val sw = coinImage.width
            val sh = coinImage.height
            // The icon is scaled to the target width and keeps its aspect ratio; for example, a
            // 66x60 source with w = 33 gives a scale of 0.5 and a 33x30 bitmap.
            val scale: Float = w * 1.0f / sw
            val dw = (sw * scale).toInt()
            val dh = (sh * scale).toInt()

            // scale the bitmap to dw, dh
            coinImage = if (coinImage.isRecycled) null else try {
                Bitmap.createScaledBitmap(
                    coinImage, dw, dh, true
                )
            } catch (e: OutOfMemoryError) {
                // On OutOfMemoryError, the code asks for garbage collection and finalization and
                // retries the scale once. A second failure goes up to the caller.
                System.gc()
                Runtime.getRuntime().runFinalization()
                System.gc()
                Bitmap.createScaledBitmap(coinImage, dw, dh, true)
            }
            coinBitmap = coinImage

            plusBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_coin_plus_icon)
        }

        // coin count animation
        valueAnimator?.cancel()
        // Any running animation is cancelled first, so two listeners don't both write
        // curCoinCount. The new one starts from the last value shown, so an interrupted animation
        // carries on from its intermediate count.
        valueAnimator = ValueAnimator.ofInt(curCoinCount, count)
            .setDuration(if (isFirst) 0L else 700)
        valueAnimator?.addUpdateListener {
            curCoinCount = it.animatedValue as Int
            // "#,###" groups thousands with the default locale's separator, so 12345 shows as
            // "12,345" in an English locale.
            curRemainingCoin = DecimalFormat("#,###").format(curCoinCount)
            invalidate()
        }
        valueAnimator?.start()
    }
}
