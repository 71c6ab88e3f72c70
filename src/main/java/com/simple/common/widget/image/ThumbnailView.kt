/*
 * Wraps a ThumbnailInnerView in a CardView inflated from thumbnail_layout, together with a
 * favourite icon and an overlay image. loadThumbImage hides the card until the inner view reports
 * a drawable other than its placeholder. The favourite and mask setters show or hide their
 * overlays depending on the JigsawImage's progress and the user's VIP state. While touch animation
 * is on, touches go to AnimationScaleHelper instead of the View's own handling. Click and
 * long-click listeners reach the helper only if it exists when they are set.
 */
package com.simple.common.widget.image

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.simple.App
import com.simple.R
import com.simple.business.me.JigsawCache
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.scale.AnimationScaleHelper

class ThumbnailView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var mScaleHelper: AnimationScaleHelper? = null
    private var mInnerView: ThumbnailInnerView? = null
    private var mVideoImageView: ImageView? = null
    private var mRootView: ViewGroup? = null
    private var mFavoriteIV: ImageView? = null
    private var mInnerParentView: CardView? = null

    fun loadThumbImage(image: JigsawImage) {
        // INVISIBLE rather than GONE keeps the card's space in the layout while it loads, so
        // surrounding items don't shift.
        mInnerParentView?.visibility = INVISIBLE
        mInnerView?.loadThumbImage(
            image
        ) { mInnerParentView?.visibility = VISIBLE }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated with no parent, so its root params are ignored and WRAP_CONTENT
        // is applied explicitly.
        mRootView = LayoutInflater.from(context).inflate(
            R.layout.thumbnail_layout, null, false
        ) as ViewGroup
        mInnerView = mRootView!!.findViewById(R.id.base_image)
        mVideoImageView = mRootView!!.findViewById(R.id.image_shadow)
        mInnerParentView = mRootView!!.findViewById(R.id.inner_parent)
        mFavoriteIV = mRootView!!.findViewById(R.id.favorite_iv)
        addView(mRootView, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ))
    }

    // 我的收藏显示已收藏
    fun setFavoriteVisibleForLibraryImage(
        image: JigsawImage, clickListener: View.OnClickListener
    ) {
        // The favourite toggle appears only for images with no progress and is hidden otherwise.
        if (image.floatPercent <= 0) {
            val isFavorite = JigsawCache.isFavorite(image.id)
            mFavoriteIV?.setImageResource(
                if (isFavorite) R.drawable.corner_fragment_favorite else R.drawable.corner_not_favorite
            )
            mFavoriteIV?.setOnClickListener(clickListener)
            // The image is stored as the tag so a shared click listener can read it from the
            // clicked view.
            mFavoriteIV?.tag = image
            mFavoriteIV?.visibility = VISIBLE
        } else {
            mFavoriteIV?.visibility = GONE
        }
    }

    // 非vip时显示遮罩
    fun setMaskVisibleForDailyImage(image: JigsawImage) {
        // The mask is shown only to non-VIP users on images that have not been started. It also
        // turns off the inner view's bottom-right badge, and nothing here turns that badge back
        // on.
        if (image.floatPercent <= 0 && !UserProxy.isVip) {
            mVideoImageView?.visibility = if (image.video) VISIBLE else GONE
            mInnerView?.disableRightBottomCornersBitmap()
            // Glide is given the application instance, so this request follows the application's
            // lifecycle rather than a screen's.
            GlideApp.with(App.getInstance()!!)
                .load(R.drawable.corner_bg_extras_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mVideoImageView!!)
        } else {
            mVideoImageView?.visibility = GONE
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        if (mScaleHelper == null) {
            super.setOnClickListener(l)
        } else {
            if (mScaleHelper != null) {
                mScaleHelper!!.setClickListener(l)
            }
        }
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        if (mScaleHelper != null) {
            mScaleHelper!!.setLongClickListener(l)
        }
    }

    val innerView: ThumbnailInnerView?
        get() = mInnerView

    /**
     * 开启点击事件动画处理
     */
    fun setTouchAnimation(enable: Boolean) {
        if (enable) {
            if (mScaleHelper == null) {
                // The helper is created only once and reused while the animation stays enabled.
                mScaleHelper = AnimationScaleHelper(this)
                mScaleHelper!!.setScaleValue(AnimationScaleHelper.SCALE_VALUE_JIGSAW_IMAGE)
            }
        } else {
            // Dropping the helper also drops any listeners it held; later setOnClickListener calls
            // go to the View itself.
            mScaleHelper = null
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While a helper exists, its return value decides whether the event is consumed, and the
        // View's default touch handling is skipped.
        return if (mScaleHelper != null) {
            mScaleHelper!!.onTouchEvent(event)
        } else super.onTouchEvent(event)
    }
}
