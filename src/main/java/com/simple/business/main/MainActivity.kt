/*
 * Hosts the main screen: a pager that the code switches between tab pages, and a bottom bar whose
 * taps come back through onTabSelected. That path moves the page, logs an analytics event, plays a
 * click sound and posts MainTabChangedEvent. The activity listens on EventBus from onCreate until
 * onDestroy. Its handlers switch tabs on request, slide the bottom bar in, queue a rate dialog and
 * show an interstitial ad. They show the unfinished-image tip only once the bar's slide-in has
 * ended and an image has arrived, in either order.
 */
package com.simple.business.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import androidx.fragment.app.Fragment
import com.simple.App
import com.simple.R
import com.simple.business.main.tab.MainBottomBarView
import com.simple.business.main.widget.UnFinishImageTipView
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.dialog.RateUsDialog
import com.simple.common.model.event.GotoMainTabEvent
import com.simple.common.model.event.LibraryStartEnterEvent
import com.simple.common.model.event.MainTabChangedEvent
import com.simple.common.model.event.MidExitEvent
import com.simple.common.model.event.ResultActivityFinishedEvent
import com.simple.common.model.event.ShowUnFinishImageTipEvent
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.music.SoundManager
import com.simple.common.widget.ScrollableViewPager
import com.ts.base.ui.BaseActivity
import com.ts.base.ui.BaseFragment
import app.dialog.DialogQueue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.immersive.ImmersiveHelper
import java.util.Objects
import org.greenrobot.eventbus.ThreadMode
import app.actions.CountToast
import app.json.MainThreadRunner

class MainActivity : BaseActivity(), View.OnClickListener, MainBottomBarView.TabSelectListener {
    private lateinit var viewPager: ScrollableViewPager
    private lateinit var pagerAdapter: MainPagerAdapter
    private var bottomBar: MainBottomBarView? = null
    private var unFinishTip: UnFinishImageTipView? = null
    private var lastBackPressTime: Long = 0
    /**
     * Image from the latest ShowUnFinishImageTipEvent that is still waiting to be shown; cleared
     * as soon as a tip is posted.
     */
    private var pendingImage: JigsawImage? = null
    /**
     * Set true by the end of the bottom bar's slide-in and never reset, so every later image is
     * shown without waiting for an animation.
     */
    private var animationDone = false

    companion object {
        /**
         * Index of the last tab passed to onTabSelected, readable from Java as a static field;
         * only this class can write it.
         */
        @JvmStatic
        var selectedTab: Int = 0
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalyze.sendEvent("main_show")
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_main)
        AdsManager.setMainActivity(this)

        ImmersiveHelper.getInstance().apply(this)

        viewPager = findViewById(R.id.view_pager)
        // With paging and swipe animation turned off, the page is changed from code: here, in
        // onTabSelected and in onRestoreInstanceState.
        viewPager.setPagingEnabled(false)
        viewPager.setDisableAnim(true)
        viewPager.setOffscreenPageLimit(4)
        pagerAdapter = MainPagerAdapter(this.supportFragmentManager)
        viewPager.setAdapter(pagerAdapter)
        viewPager.setCurrentItem(0)

        unFinishTip = findViewById(R.id.un_finish_tip)

        bottomBar = findViewById(R.id.bottom_bar)
        // Taps on the bar come back to onTabSelected below.
        bottomBar!!.setOnTabSelectedListener(this)
        FirebaseAnalyze.sendEvent("tab_home_show")
        SoundManager.preloadSound()
        // Gives the dialog queue this activity; onResume and onResultActivityFinishedEvent then
        // work through that queue.
        DialogQueue.setActivity(this@MainActivity)
        com.simple.common.push.LocalPushManager.scheduleLocalPush(this)
        // From Android 13 the reminders' notifications need the user's leave, asked for once here.
        if (android.os.Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundManager.release()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {

    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground asks the dialog queue to show, passing 200 ms.
        DialogQueue.scheduleShow(200L)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            val fragmentList: List<Fragment> = this.supportFragmentManager.fragments
            for (fragment in fragmentList) {
                if (fragment is BaseFragment) {
                    Objects.requireNonNull(fragment)
                }
            }
            // A second back press within two seconds exits the app
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis()
                CountToast.makeText(App.getInstance(), R.string.press_back_again_to_exit, 0).show()
                return true
            }

            // Reached only by a press within 2000 ms of the stored time. For example, a first
            // press at t=10000 stores that time, shows the toast and consumes the key. A press at
            // t=11500 lands here, while one at t=12500 only stores the new time and toasts again.
            this.finish()
            try {
                // After finishing, the process is killed outright; any exception from this is only
                // printed.
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Every other key returns false, reporting it as not handled.
        return false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // After a restore, the pager goes back to the first page.
        viewPager.setCurrentItem(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoMainTabEvent(event: GotoMainTabEvent) {
        if (bottomBar != null) {
            // selectItem changes only the bar's look and never calls its listener, so
            // onTabSelected is called here to move the pager and log the change.
            bottomBar!!.selectItem(event.position, false)
            onTabSelected(event.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLibraryStartEnterEvent(event: LibraryStartEnterEvent) {
        // Starts the bar one bar height below its resting place and slides it to 0 over 1300 ms,
        // overshooting slightly; the tip may show only after the slide ends.
        val bar = bottomBar!!
        val baseTy = resources.getDimension(R.dimen.bottom_bar_height)
        bar.translationY = baseTy
        bar.alpha = 1f
        bar.animate()
                .setInterpolator(AnticipateOvershootInterpolator(1.3f))
                .translationY(0f)
                .setDuration(1300)
                .withEndAction { animationDone = true; maybeShowTip() }
                .start()
    }

    override fun onTabSelected(tab: Int) {
        // Analytics fire only when the tab differs from the current page; tapping the current tab
        // again still plays the sound and posts the event.
        if (tab != viewPager.getCurrentItem()) {
            val event: String = when (tab) {
                0 -> "tab_home_show"
                1 -> "tab_daily_show"
                2 -> "tab_category_show"
                else -> "tab_me_show"
            }
            FirebaseAnalyze.sendEvent(event)
        }

        viewPager.setCurrentItem(tab)
        selectedTab = tab
        SoundManager.playSound("sound/click.mp3")
        EventBus.getDefault().post(MainTabChangedEvent(tab))
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowUnFinishImageTipEvent(event: ShowUnFinishImageTipEvent) {
        // A newer image replaces one that is still waiting.
        pendingImage = event.image
        maybeShowTip()
    }

    private fun maybeShowTip() {
        val image = pendingImage
        // Whichever condition is met last triggers the tip: an image that arrives before the
        // slide-in ends waits here until the end action calls this again.
        if (!animationDone || image == null) return
        // Taken once, so the tip slides in once per event.
        pendingImage = null
        // The tip is bound 1500 ms after both conditions hold.
        MainThreadRunner.postDelayed({ unFinishTip!!.bindImage(image) }, 1500L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultActivityFinishedEvent(event: ResultActivityFinishedEvent) {
        // Each finished result screen queues another rate dialog.
        DialogQueue.enqueue(RateUsDialog.create(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMidExitEvent(event: MidExitEvent) {
        // Each MidExitEvent asks for an interstitial ad on this activity, with the placement name
        // "inter".
        AdsManager.showInterstitial(this, "inter")
    }
}
