/*
 * Shows a jigsaw image thumbnail loaded by Glide, kept square, with overlays drawn on top: a "new"
 * badge, a progress or finished badge, an unlock badge and an optional dimmed centre lock.
 * loadThumbImage stores the JigsawImage whose flags the overlays read, and an optional callback
 * that runs when Glide delivers a real drawable. The three corner overlays start enabled. The
 * disable methods and setDrawCenterLock only flip flags, so they take effect at the next draw.
 */
package com.simple.common.widget.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.simple.App
import com.simple.R
import com.simple.common.model.cache.BitmapCache
import com.simple.common.model.glide.GlideApp
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.simple.common.model.jigsaw.JigsawImage

class ThumbnailInnerView(context: Context, set: AttributeSet?) :
    AppCompatImageView(context, set) {
    private var newBitmap: Bitmap?
    private var rightBitmap: Bitmap?
    private var adLockBitmap: Bitmap?
    private var centerLockBitmap: Bitmap?
    private var paint: Paint
    private var jigsawImage: JigsawImage? = null
    private var drawLeftTopCornersBitmap = true
    private var drawRightTopCornersBitmap = true
    private var drawRightBottomCornersBitmap = true
    private var drawCenterLock = false
    /**
     * A partly transparent black that dims the whole thumbnail when the centre lock is drawn.
     */
    private val lockBgColor = Color.parseColor("#66000000")
    /**
     * Measured once from the text "500" and used to centre any percent string vertically.
     */
    private var textBounds = Rect()
    private val progressBgRadius: Float
    private val progressBgGap: Float
    private var loadFinishCallback: Runnable? = null
    private val loadingDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.default_loading_bg, null)
    private val progressBgRect: RectF
    private val progressBgColor: Int
    /**
     * Zero means not yet sized. Both values are computed from the view size on the first draw of
     * the top-right badge.
     */
    private var progressBgWidth = 0f
    private var progressBgHeight = 0f
    /**
     * One matrix is reused for every draw of the finished icon, so onDraw does not allocate.
     */
    private val helperMatrix: Matrix

    init {
        newBitmap = BitmapCache.getBitmapByResId(context, R.drawable.corners_new_icon)
        rightBitmap = BitmapCache.getBitmapByResId(context, R.drawable.sure_icon)
        adLockBitmap = BitmapCache.getBitmapByResId(context, R.drawable.corners_lock_icon)
        centerLockBitmap = BitmapCache.getBitmapByResId(
            context, R.drawable.default_center_lock_icon
        )
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressBgRadius = context.resources.getDimension(R.dimen.padding_2_5)
        progressBgGap = context.resources.getDimension(R.dimen.padding_2)
        progressBgRect = RectF()
        progressBgColor = Color.parseColor("#64000000")
        helperMatrix = Matrix()
        paint.isFilterBitmap = true
        paint.typeface = ResourcesCompat.getFont(context, R.font.arial_mt_bold)
        paint.textAlign = Paint.Align.CENTER
    }

    fun disableAllCornersBitmap() {
        drawLeftTopCornersBitmap = false
        drawRightBottomCornersBitmap = false
        drawRightTopCornersBitmap = false
    }

    fun disableLeftTopCornersBitmap() {
        drawLeftTopCornersBitmap = false
    }

    fun disableRightBottomCornersBitmap() {
        drawRightBottomCornersBitmap = false
    }

    fun setDrawCenterLock(enable: Boolean) {
        drawCenterLock = enable
    }

    private fun drawLeftTopCornersBitmap(canvas: Canvas) {
        if (drawLeftTopCornersBitmap && jigsawImage != null) {
            if (jigsawImage!!.isNew) {
                paint.color = Color.WHITE
                if (newBitmap != null) {
                    canvas.drawBitmap(newBitmap!!, 0f, 0f, paint)
                }
            }
        }
    }

    private fun drawRightBottomCornersBitmap(canvas: Canvas) {
        if (drawRightBottomCornersBitmap && jigsawImage != null) {
            if (jigsawImage!!.isNeedUnlock) {
                paint.color = Color.WHITE
                if (adLockBitmap != null) {
                    canvas.drawBitmap(
                        adLockBitmap!!, width - adLockBitmap!!.width * 1f,
                        height - adLockBitmap!!.height * 1f,
                        paint
                    )
                }
            }
        }
    }

    private fun drawLock(canvas: Canvas) {
        if (drawCenterLock) {
            canvas.drawColor(lockBgColor)
            paint.color = Color.BLACK
            canvas.drawBitmap(
                centerLockBitmap!!,
                (width - centerLockBitmap!!.width) / 2f,
                (height - centerLockBitmap!!.height) / 2f, paint
            )
        }
    }

    private fun drawRightTopCornersBitmap(canvas: Canvas) {
        if (drawRightTopCornersBitmap && jigsawImage != null) {
            // The badge is sized only once, so a later size change keeps the old badge size. For a
            // 200x200 view it is 46.4 by 32.4 px, with a text size of about 16.7.
            if (progressBgWidth == 0f || progressBgHeight == 0f) {
                progressBgWidth = width * 0.232f
                progressBgHeight = height * 0.162f
                paint.textSize = width / 12f
                paint.getTextBounds("500", 0, 3, textBounds)
            }
            // The badge rect is anchored to the top-right corner, inset by progressBgGap on the
            // top and right.
            progressBgRect.set(
                width - progressBgWidth - progressBgGap,
                progressBgGap,
                width - progressBgGap,
                progressBgHeight + progressBgGap
            )
            paint.color = progressBgColor
            // A finished merge takes priority and shows the tick icon. Otherwise a percent badge
            // appears only when floatPercent is above zero, so an image that has not been started
            // gets no badge.
            if (jigsawImage!!.isMergeFinish()) {
                canvas.drawRoundRect(
                    progressBgRect, progressBgRadius,
                    progressBgRadius, paint
                )
                paint.color = Color.WHITE
                // 1. 缩放
                val progressBgViewWidth = progressBgRect.width()
                val w = rightBitmap!!.width
                // The tick is scaled to 60% of the badge width, capped at 1 so it is never
                // enlarged. A 46.4 px badge with a 40 px icon gives about 0.70; a 20 px icon gives
                // about 1.39, which the cap turns into 1.
                var scale = progressBgViewWidth / w * 0.6f
                if (scale > 1) {
                    scale = 1f
                }
                helperMatrix.setScale(scale, scale)
                // setScale scales about the origin, then postTranslate moves the scaled icon so
                // its centre sits on the badge centre.
                helperMatrix.postTranslate(
                    progressBgRect.centerX() - rightBitmap!!.width * scale / 2f,
                    progressBgRect.centerY() - rightBitmap!!.height * scale / 2f
                )
                canvas.drawBitmap(rightBitmap!!, helperMatrix, paint)
            } else if (jigsawImage!!.floatPercent > 0) {
                canvas.drawRoundRect(
                    progressBgRect, progressBgRadius,
                    progressBgRadius, paint
                )
                paint.color = Color.WHITE
                val percent = jigsawImage!!.formatPercent
                canvas.drawText(
                    percent, progressBgRect.centerX(),
                    progressBgRect.centerY() + textBounds.height() / 2f, paint
                )
            }
        }
    }

    fun loadThumbImage(
        jigsawImage: JigsawImage,
        loadFinishCallback: Runnable? = null
    ) {
        this.loadFinishCallback = loadFinishCallback
        this.jigsawImage = jigsawImage
        // The cover is used only when it exists and the image has no progress. Any progress, or a
        // missing cover, falls back to the thumbnail.
        val imageUrl: String? = if (jigsawImage.cover.isNullOrEmpty() || jigsawImage.floatPercent > 0) {
            jigsawImage.thumbnail
        } else {
            jigsawImage.cover
        }
        val request = GlideApp.with(context)
            .load(imageUrl)
            .placeholder(loadingDrawable)
            .error(R.drawable.default_loading_bg)

        // The cross-fade is left out on low-performance devices.
        if (!App.isLowPerformanceDevice()) {
            val options = DrawableTransitionOptions()
            options.crossFade(DrawableCrossFadeFactory.Builder().build())
            request.transition(options).into(this)
        } else {
            request.into(this)
        }
    }

    /**
     * Draw order matters: the image (super) first, then the corner badges, then the lock overlay.
     * drawColor in drawLock dims everything drawn before it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLeftTopCornersBitmap(canvas)
        drawRightTopCornersBitmap(canvas)
        drawRightBottomCornersBitmap(canvas)
        drawLock(canvas)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Glide's placeholder also arrives through this method, before the picture; it is told
        // apart by identity, so the callback runs once the picture (or the error drawable) is set.
        if (jigsawImage != null && drawable != null && drawable !== loadingDrawable && loadFinishCallback != null) {
            loadFinishCallback!!.run()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both dimensions makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
