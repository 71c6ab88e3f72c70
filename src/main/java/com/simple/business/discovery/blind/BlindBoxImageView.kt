/*
 * Draws a jigsaw image inside a rounded clip inset by the padding, then overlays a rounded badge
 * in the top-right corner. setImage stores the JigsawImage and invalidates, and onDraw reads it on
 * every pass. The superclass draws the image under the clip. The badge then shows a centred lock
 * bitmap when isMergeFinish() is true, the formatted percentage when floatPercent is positive, and
 * nothing otherwise. The clip path and badge metrics are built on early draws and reused, and
 * onMeasure makes the view square.
 */
package com.simple.business.discovery.blind

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.simple.R
import com.simple.common.model.cache.BitmapCache
import com.simple.common.model.jigsaw.JigsawImage

class BlindBoxImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var image: JigsawImage? = null
    /**
     * Applied to all four sides in init, and the clip rectangle in onDraw is inset by the same
     * amount.
     */
    private var padding = context.resources.getDimension(R.dimen.blind_big_radius).toInt()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lockBitmap: Bitmap? = BitmapCache.getBitmapByResId(context, R.drawable.icon_online_corner_flag_lock)

    private var textBounds = Rect()
    private var clipPath: Path? = null
    private var cornerRadius: Float = context.resources.getDimension(R.dimen.blind_big_radius)

    /**
     * Zero means not yet computed; onDraw fills both from the view size on the first draw that has
     * an image.
     */
    private var badgeWidth = 0f
    private var badgeHeight = 0f

    private val badgeCornerRadius = context.resources.getDimension(R.dimen.blind_badge_radius)

    private val badgeMargin = context.resources.getDimension(R.dimen.blind_badge_margin)
    private val badgeRect = RectF()
    private val badgeColor = Color.parseColor("#64000000")
    private val bitmapMatrix = Matrix()

    init {
        paint.isFilterBitmap = true
        paint.typeface = ResourcesCompat.getFont(context, R.font.font_bebasneue)
        paint.textAlign = Paint.Align.CENTER
        setPadding(padding, padding, padding, padding)
    }

    fun setImage(image: JigsawImage?) {
        this.image = image
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (clipPath == null) {
            clipPath = Path()
            clipPath?.addRoundRect(
                padding * 1f, padding * 1f,
                width * 1f - padding, height * 1f - padding,
                cornerRadius, cornerRadius,
                Path.Direction.CW
            )
        }
        // The save/restore pair limits the rounded clip to the image, so the badge drawn
        // afterwards is not clipped.
        canvas.save()
        if (cornerRadius != 0f) {
            canvas.clipPath(clipPath!!)
        }
        super.onDraw(canvas)
        canvas.restore()

        val image = image ?: return
        // Badge size and text metrics are computed lazily once the view has a size.
        if (badgeWidth == 0f || badgeHeight == 0f) {
            // For a 300 px square view the badge is 69.6 x 48.6 px and the text size is 25 px.
            badgeWidth = width * .232f
            badgeHeight = height * .162f
            paint.textSize = width / 12f
            // A fixed three-digit sample gives one stable text height, so the baseline does not
            // shift as the percentage digits change.
            paint.getTextBounds("500", 0, 3, textBounds)
        }

        badgeRect.set(width - badgeWidth - badgeMargin, badgeMargin, width.toFloat() - badgeMargin, badgeHeight + badgeMargin)
        paint.color = badgeColor
        if (image.isMergeFinish()) {
            canvas.drawRoundRect(badgeRect, badgeCornerRadius, badgeCornerRadius, paint)
            paint.color = Color.WHITE
            val badgeRectWidth = badgeRect.width()
            // The lock is scaled to 60% of the badge width but never enlarged. A 100 px bitmap in
            // a 69.6 px badge gives 0.4176, while a 30 px bitmap gives 1.392, which is clamped to
            // 1.
            val scale = badgeRectWidth / lockBitmap!!.width.toFloat() * 0.6f
            val clampedScale = if (scale > 1) 1f else scale
            bitmapMatrix.setScale(clampedScale, clampedScale)
            bitmapMatrix.postTranslate(
                badgeRect.centerX() - lockBitmap.width * clampedScale / 2f,
                badgeRect.centerY() - lockBitmap.height * clampedScale / 2f
            )
            canvas.drawBitmap(lockBitmap, bitmapMatrix, paint)
        } else if (image.floatPercent > 0) {
            canvas.drawRoundRect(badgeRect, badgeCornerRadius, badgeCornerRadius, paint)
            paint.color = Color.WHITE
            // CENTER alignment set in init centres the text horizontally, and adding half the
            // sample height to centerY roughly centres it vertically.
            canvas.drawText(image.formatPercent, badgeRect.centerX(), badgeRect.centerY() + textBounds.height() / 2f, paint)
        }
    }

    // Square view: the height follows the width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
