/*
 * Hosts the user page: a coin counter, a settings button and a ViewPager of tabs with custom title
 * views. onCreateView inflates the root, clears isLoaded and starts JigsawCache.load. The heavy
 * setup in onUserVisible runs on the first visible call after that. EventBus events keep
 * JigsawCache in step with deleted and saved images and refresh the coin count. PageSelectListener
 * records the chosen page in the shared currentPage.
 */
package com.simple.business.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.ui.dialog.ClickRouter
import android.content.Intent
import com.simple.business.setting.SettingActivity
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.UserMoneyView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: MePagerAdapter? = null

    private var isLoaded = false
    private var tabLayout: TabLayout? = null
    private var moneyView: UserMoneyView? = null

    // Builds the page only the first time the fragment becomes visible
    override fun onUserVisible() {
        // The setup runs once per view, because onCreateView resets isLoaded.
        if (isLoaded) {
            return
        }

        // If the root does not exist yet, isLoaded stays false, so a later visible call retries
        // the setup.
        if (rootView != null) {
            isLoaded = true
            moneyView = rootView!!.findViewById(R.id.vip_count_view)
            moneyView!!.setCoinCount(UserProxy.diamond)
            moneyView!!.setOnClickListener(ClickRouter(this, 6))

            viewPager = rootView!!.findViewById(R.id.viewPager)
            if (viewPager != null) {
                // Keeps up to two pages on each side of the current one alive.
                viewPager!!.offscreenPageLimit = 2
            }

            // Pages are managed by the child fragment manager, so they belong to this fragment.
            pagerAdapter = MePagerAdapter(getChildFragmentManager())

            viewPager?.setAdapter(pagerAdapter)
            viewPager?.addOnPageChangeListener(PageSelectListener())

            val statusBar = rootView!!.findViewById<View>(R.id.status_bar)
            adjustTopMargin(statusBar)

            rootView!!.findViewById<View>(R.id.ib_setting)
                .setOnClickListener(
                    View.OnClickListener {
                        startActivity(Intent(requireContext(), SettingActivity::class.java))
                    }
                )

            tabLayout = rootView!!.findViewById(R.id.tabs)
            tabLayout!!.setTabMode(TabLayout.MODE_SCROLLABLE)
            // setupWithViewPager creates the tabs from the adapter's page titles. The custom views
            // below are set only after that, which is why the loop follows this call.
            tabLayout!!.setupWithViewPager(viewPager)
            tabLayout?.addOnTabSelectedListener(TabSwitchListener())

            // Tab 0 starts in the selected look, with only the subtitle shown. The other tabs
            // start with only the title shown, the same two states TabSwitchListener switches
            // between.
            for (i in 0..<pagerAdapter!!.count) {
                val tab = tabLayout?.getTabAt(i)

                val tabView =
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.view_me_tab, null, false)
                val title = tabView.findViewById<TextView>(R.id.tab_title)
                val subTitle = tabView.findViewById<TextView>(R.id.tab_sub_title)

                title.setVisibility(if (i == 0) View.INVISIBLE else View.VISIBLE)
                subTitle.setVisibility(if (i == 0) View.VISIBLE else View.INVISIBLE)

                // Both text views get the same page title; only their visibility tells selected
                // from unselected.
                title.setText(pagerAdapter!!.getPageTitle(i))
                subTitle.setText(pagerAdapter!!.getPageTitle(i))

                tab!!.setCustomView(tabView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView =
            LayoutInflater.from(getContext()).inflate(R.layout.fragment_me, null, false) as ViewGroup
        // Cleared so the next visible call builds the page for this new view.
        isLoaded = false

        // Starts a load with flag true through a callback that ignores the result.
        JigsawCache.load(EmptyLoadListener(), true)
        // If the fragment is already visible when its view is made, the page is built right away.
        if (userVisibleHint) {
            onUserVisible()
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        // A finished delete is passed on to JigsawCache.
        JigsawCache.removeImage(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent) {
        // A finished save makes JigsawCache update the image's order.
        JigsawCache.updateImageOrder(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        // moneyView stays null until onUserVisible has built the page.
        if (moneyView != null) {
            moneyView!!.setCoinCount(UserProxy.diamond)
        }
    }

    // Remembers the selected page
    private class PageSelectListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Written into the companion, so the value is shared by all instances and outlives
            // this fragment.
            currentPage = position
        }
    }

    // The selected tab shows its sub title, the others show the title
    private class TabSwitchListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // The ids are looked up inside the tab's view, which holds the custom view set in
            // onUserVisible.
            tab.view.findViewById<View>(R.id.tab_title).visibility = View.INVISIBLE
            tab.view.findViewById<View>(R.id.tab_sub_title).visibility =
                View.VISIBLE
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.view.findViewById<View>(R.id.tab_title).visibility =
                View.VISIBLE
            tab.view.findViewById<View>(R.id.tab_sub_title).visibility =
                View.INVISIBLE
        }

        /**
         * Selecting the tab again changes nothing.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * Ignores whether the load succeeded.
     */
    private class EmptyLoadListener : JigsawCache.LoadCallback {
        override fun onLoadComplete(success: Boolean) {
        }
    }

    companion object {
        /**
         * Starts at 0 and changes only in PageSelectListener; this file does not read it back.
         */
        var currentPage: Int = 0
    }
}
