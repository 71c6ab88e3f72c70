/*
 * Wraps the ad SDK for the rewarded video, banner and interstitial positions. Every show call does
 * nothing until SDK init has finished. Both init and setMainActivity start SDK init with the same
 * completion runnable. That runnable sets isSDKInitFinished and preloads all positions, but only
 * if an activity is already registered. Interstitials share isInterShowing and lastInterShowTime,
 * so only one shows at a time and each waits 30 seconds after the previous one closed. Banner
 * requests made before init finishes are retried on the main thread every 5 seconds.
 */
package com.simple.common.ads

import android.app.Activity
import android.content.ContextWrapper
import android.view.ViewGroup
import app.json.MainThreadRunner
import com.dramenix.ads.core.DramenixAdSDK
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy
import com.simple.App
import com.simple.business.me.JigsawCache
import com.simple.common.AppSetting
import com.simple.common.model.user.UserProxy

object AdsManager {

    const val POSITION_VIDEO = "rewardVideo"
    const val POSITION_BANNER = "editBanner"
    const val POSITION_INTER = "inter"
    /**
     * Each position here is preloaded once both an activity and finished init are present.
     */
    private val SUPPORTED_POSITIONS = arrayOf(
        POSITION_VIDEO, POSITION_BANNER, POSITION_INTER
    )

    /**
     * Preloading needs both an activity and finished init. It runs from the init runnable and from
     * setMainActivity, so whichever of the two happens last triggers the preload.
     */
    private fun preloadAd() {
        if (DramenixAdSDK.getInstance().activity != null && isSDKInitFinished) {
            for (position in SUPPORTED_POSITIONS) {
                DramenixAdSDK.getInstance().preload(position)
            }
        }
    }

    /**
     * Only the init runnable sets this, and every show method returns early while it is false.
     */
    private var isSDKInitFinished: Boolean = false
    fun init() {
        val app = App.getInstance()!!
        DramenixAdSDK.getInstance().init(app, false, false, getInitRunnable())
    }

    /**
     * Returns false before init finishes and whenever the SDK throws, so callers can treat any
     * failure as not ready.
     */
    fun isLoaded(position: String): Boolean {
        return try {
            if (!isSDKInitFinished) return false
            DramenixAdSDK.getInstance().isLoaded(position)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Both init calls use this runnable, which marks init as done and then preloads.
     */
    private fun getInitRunnable(): Runnable {
        return Runnable {
            isSDKInitFinished = true
            preloadAd()
        }
    }

    /**
     * Holds the pending banner retry so that a new showBanner call can cancel it, keeping at most
     * one retry queued.
     */
    private var checkBannerCallback: Runnable? = null

    /**
     * Registers the activity, then starts init again from the tryShowUMP callback. The direct
     * preloadAd here only does work if an earlier init already finished.
     */
    fun setMainActivity(activity: Activity) {
        DramenixAdSDK.getInstance().activity = activity
        DramenixAdSDK.getInstance().tryShowUMP {
            DramenixAdSDK.getInstance().init(App.getInstance()!!, false, true, getInitRunnable())
        }
        preloadAd()
    }

    /**
     * Needs finished init, no interstitial already showing and a loaded inter ad. showInterstitial
     * then applies its own gap and VIP checks as well.
     */
    fun showAdForBg2Fg(activity: Activity) {
        if (!isSDKInitFinished) return
        if (isInterShowing) return
        if (!isLoaded(POSITION_INTER)) return
        showInterstitial(activity, POSITION_INTER)
    }

    fun showBanner(position: String, parent: ViewGroup) {
        // An older retry is cancelled first, so repeated calls never queue several delayed
        // banners.
        if (checkBannerCallback != null) {
            MainThreadRunner.cancel(checkBannerCallback!!)
            checkBannerCallback = null
        }
        // VIP users get no banner, and because the retry was cleared above, no later retry either.
        if (UserProxy.isVip) {
            return
        }
        var activity: Activity? = null

        val context = parent.context

        // Finds the hosting activity either directly or one ContextWrapper level down. Any other
        // context leaves it null and the method returns.
        if (context is Activity) {
            activity = context
        } else {
            if ((context as ContextWrapper).baseContext is Activity) {
                activity = context.baseContext as Activity
            }
        }

        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }

        if (!isSDKInitFinished) {
            // Retry once the SDK had time to finish initializing
            checkBannerCallback = Runnable { showBanner(position, parent) }
            // Each retry calls showBanner again, so it keeps rescheduling every 5000 ms until init
            // finishes or the activity is gone.
            MainThreadRunner.postDelayed(checkBannerCallback!!, 5000L)
            return
        }
        // Supplies the SDK's activity when setMainActivity has not run yet.
        if (DramenixAdSDK.getInstance().activity == null) {
            DramenixAdSDK.getInstance().activity = activity
            isLoaded(POSITION_VIDEO)
        }
        DramenixAdSDK.getInstance().showOrRequest(position, parent, null)
    }

    fun showInterstitial(activity: Activity, position: String, listener: SimpleAdListener? = null): Boolean {
        if (!isSDKInitFinished) return false
        // For example, an ad closed at 100000 ms and a request at 120000 ms gives 20000 < 30000,
        // so nothing is shown.
        if (System.currentTimeMillis() - lastInterShowTime < getInterGapTime()) return false

        if (!UserProxy.isVip) {
            // Non-VIP users with no finished images and a useDay of 0 see no interstitial.
            if (JigsawCache.finishedImages.size == 0 && AppSetting.useDay == 0) {
                return false
            }
            // Set before the request. Only onAdClose clears it and records the time, so the
            // 30-second gap counts from when the ad closes.
            isInterShowing = true
            return DramenixAdSDK.getInstance().showOrRequest(position, activity, object : SimpleAdListenerProxy(listener) {
                override fun onAdClose() {
                    updateLastInterShowTime()
                    isInterShowing = false
                    super.onAdClose()
                }
            })
        }
        // VIP users always get false.
        return false
    }

    /**
     * Unlike interstitials, rewarded video skips both the VIP check and the time gap.
     */
    fun showRewardVideo(activity: Activity, position: String, listener: SimpleAdListener? = null): Boolean {
        if (!isSDKInitFinished) return false
        return DramenixAdSDK.getInstance().showOrRequest(position, activity, listener)
    }

    private fun getInterGapTime(): Int {
        return 30000
    }

    /**
     * showAdForBg2Fg reads this to avoid stacking interstitials. Being internal, other code in the
     * module can read or reset it.
     */
    internal var isInterShowing = false
    private var lastInterShowTime = 0L
    /**
     * Public, so callers can restart the gap themselves; onAdClose also calls it.
     */
    fun updateLastInterShowTime() {
        lastInterShowTime = System.currentTimeMillis()
    }

}
