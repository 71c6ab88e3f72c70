/*
 * Inflates the watch-video layout into this RelativeLayout. The icon, the action button and the
 * view itself stay disabled until AdsManager reports the video ad position as loaded. Until then
 * it checks once a second by posting to the inflated root. setButtonLabel does nothing before
 * inflation, because label is still null.
 */
package com.simple.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.common.ads.AdsManager

class WatchVideoButton(mContext: Context, attrs: AttributeSet) :
    RelativeLayout(mContext, attrs) {
    private var mRootView: ViewGroup? = null
    private var actionBtn2: Button? = null
    private var icIV: ImageView? = null
    private var label: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated with no parent, so params from its XML root are not applied. The
        // explicit params below set full width and the button-height dimension.
        mRootView = LayoutInflater.from(context).inflate(R.layout.watch_video_view, null, false)
                as ViewGroup
        addView(
            mRootView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(
                    R.dimen.default_button_height
                ).toInt()
            )
        )
        actionBtn2 = findViewById(R.id.action_btn2)
        icIV = findViewById(R.id.ic_iv)
        label = findViewById(R.id.label)

        // 视频广告是否加载好了
        val isLoaded = AdsManager.isLoaded(AdsManager.POSITION_VIDEO)
        // The views found above must exist, because setButtonEnable dereferences them with !!.
        setButtonEnable(isLoaded)
        if (!isLoaded) {
            scheduleLoadCheck()
        }
    }

    private fun setButtonEnable(enabled: Boolean) {
        icIV!!.isEnabled = enabled
        actionBtn2!!.isEnabled = enabled
        this.isEnabled = enabled
    }

    // 每秒检查一次视频广告是否加载好了
    private fun scheduleLoadCheck() {
        if (mRootView != null) {
            // Each check that fails posts the next one, so polling goes on every second until the
            // ad loads. Once the button is enabled, nothing here disables it again.
            mRootView!!.postDelayed({
                if (AdsManager.isLoaded(AdsManager.POSITION_VIDEO)) {
                    setButtonEnable(true)
                } else {
                    scheduleLoadCheck()
                }
            }, 1000)
        }
    }

    fun setButtonLabel(text: String) {
        label?.text = text
    }
}
