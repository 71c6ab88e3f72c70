/*
 * Loading placeholder that, once inflated, adds an inner layout holding a Lottie animation and a
 * retry area, and switches between a progress state and a retry state. The animation resource and
 * its square size come from two styled attributes, falling back to a default raw resource and a
 * dimension. Clicking the retry area switches back to progress before the listener from
 * setRetryClickListener is notified.
 */
package com.simple.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView
import com.soltevik.wordle.blockpuzzle.puzzle.fill.R

class LottieLoadingView: RelativeLayout {

    private var lottieLAV : LottieAnimationView? = null
    private var lottieRawResId : Int = R.raw.lottie_loading
    private var lottieSize : Float = context.resources.getDimension(R.dimen.dp_360)

    /**
     * Property initializers run before this body, so attributes override the defaults. Index 0 is
     * the animation resource and 1 the size; a missing attribute keeps its default, and an
     * exception is printed, leaving defaults for anything not yet read.
     */
    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        try {
            val attributes = context.obtainStyledAttributes(attrs,R.styleable.pairAttrs)
            lottieRawResId = attributes.getResourceId(0,lottieRawResId)
            lottieSize = attributes.getDimension(1, lottieSize)
            attributes.recycle()
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private var mRootView : ViewGroup? = null

    private var mProgressView : ViewGroup? = null

    private var mRetryLayout : ViewGroup? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated with no parent, so the root's own layout attributes are dropped; it is added
        // below with wrap_content sizes.
        mRootView = LayoutInflater.from(context).inflate(R.layout.lottie_loading_layout, null,false) as ViewGroup
        lottieLAV = mRootView?.findViewById(R.id.lottie_loading)
        // Width and height both take lottieSize, truncated to whole pixels, e.g. 472.5 becomes
        // 472.
        val layoutParams = lottieLAV!!.layoutParams!!
        layoutParams.width = lottieSize.toInt()
        layoutParams.height = lottieSize.toInt()
        lottieLAV!!.layoutParams = layoutParams

        mProgressView = mRootView?.findViewById(R.id.ll_progress_loading)
        mRetryLayout = mRootView?.findViewById(R.id.ll_retry_loading)
        mRetryLayout?.setOnClickListener {
            // Progress is shown before the callback runs, so a callback that fails again can call
            // showRetryLayout.
            showProgressLayout()
            retryClickListener?.onClick(it)
        }
        addView(mRootView,LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT))
        lottieLAV?.setAnimation(lottieRawResId)
    }

    fun showProgressLayout()
    {
        mProgressView?.visibility = VISIBLE
        mRetryLayout?.visibility = GONE
    }

    fun showRetryLayout()
    {
        mRetryLayout?.visibility = VISIBLE
        mProgressView?.visibility = GONE
    }

    private var retryClickListener : View.OnClickListener? = null

    fun setRetryClickListener(callback : View.OnClickListener){
        this.retryClickListener = callback
    }

}
