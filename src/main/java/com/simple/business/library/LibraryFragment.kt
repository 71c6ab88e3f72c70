/*
 * Shows the library screen in a fixed sequence. An intro view fades in, then the content host
 * slides into place, and the intro fades out and is removed. Only after that are categories loaded
 * from LibraryRepository into a pager whose tabs each hold a normal and a highlighted text. The
 * steps are chained through animation end actions and delayed main-thread posts started in
 * onCreateView. The companion helpers take the fragment as an argument. Between onCreateView and
 * onDestroyView the fragment is on EventBus: it receives category-switch events and posts
 * LibraryStartEnterEvent when the content enters.
 */
package com.simple.business.library

import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import app.dialogs.SkinOrLibraryClickListener
import app.json.MainThreadRunner
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.simple.common.model.event.LibraryStartEnterEvent
import com.simple.common.model.event.SwitchLibraryCategoryEvent
import com.simple.common.widget.LottieLoadingView
import com.simple.common.widget.ScrollableViewPager
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

class LibraryFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var loadingView: LottieLoadingView? = null
    private var fadeView: ViewGroup? = null
    private var pagerAdapter: LibraryCategoryPagerAdapter? = null
    private var viewPager: ScrollableViewPager? = null
    private var tabLayout: TabLayout? = null
    /**
     * Computed once in animateContentIn; 0 means it has not been computed yet.
     */
    private var startOffsetY = 0f


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        val inflatedView =
            LayoutInflater.from(context).inflate(R.layout.fragment_dress_library, null, false)
                    as ViewGroup
        rootView = inflatedView
        loadingView = inflatedView.findViewById(R.id.library_categories_loading_view)
        // Retry reruns loadCategories, which shows the loading view again before the request.
        loadingView?.setRetryClickListener { retryCategories(this@LibraryFragment) }
        fadeView = rootView!!.findViewById(R.id.library_intro_view)
        val contentHost = rootView!!.findViewById<ViewGroup>(R.id.library_content_host)!!
        adjustTopMargin(contentHost)
        // Starts the intro chain: a 1000 ms fade-in, then animateContentIn, a 300 ms fade-out
        // posted 900 ms later, then removal and a load posted 50 ms after that. So categories are
        // first requested about 2250 ms after the view is created.
        fadeView!!.animate().alpha(1f).setDuration(1000)
            .withEndAction { animateContentIn(this@LibraryFragment, contentHost) }
            .start()
        return rootView
    }

    private fun loadCategories() {
        loadingView?.visibility = View.VISIBLE
        // prepare runs before every load, including retries.
        LibraryRepository.prepare()
        LibraryRepository.loadLibrary {
            // A screen left meanwhile has no child fragments or context to show the library with.
            if (!isAdded) return@loadLibrary
            // A null result means the library could not be loaded.
            if (it != null) {
                rootView!!.findViewById<View>(R.id.free_category_header_root).visibility =
                    View.VISIBLE
                rootView!!.findViewById<View>(R.id.library_gallery)
                    .setOnClickListener(SkinOrLibraryClickListener(this, it, 1))
                loadingView?.visibility = View.GONE
                // viewPager and pagerAdapter are assigned only here, so they stay null until the
                // first successful load; getViewPager and onSwitchLibraryCategoryEvent tolerate
                // that.
                viewPager = rootView!!.findViewById(R.id.library_pager)
                viewPager!!.setDisableAnim(true)
                pagerAdapter = LibraryCategoryPagerAdapter(childFragmentManager, it.categoryList)
                viewPager!!.adapter = pagerAdapter
                tabLayout = rootView!!.findViewById(R.id.tab_layout)
                tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
                // The loop below expects one tab per category; currentTab!! throws if getTabAt
                // returns null for an index.
                tabLayout!!.setupWithViewPager(viewPager)
                tabLayout?.addOnTabSelectedListener(TabSelectionListener())
                for (index in 0 until it.categoryList.size) {
                    val currentTab = tabLayout?.getTabAt(index)
                    val customView =
                        LayoutInflater.from(context).inflate(R.layout.library_tab_item, null, false)
                    val tvNormal = customView.findViewById<TextView>(R.id.normal_tab)
                    val tvHighlight = customView.findViewById<TextView>(R.id.highlight_tab)
                    // Only tab 0 starts highlighted, matching the pager's first page;
                    // TabSelectionListener swaps the two texts on later selections.
                    tvNormal.visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
                    tvHighlight.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
                    tvNormal.text = it.categoryList[index].name
                    tvHighlight.text = it.categoryList[index].name
                    currentTab!!.customView = customView
                }
            } else {
                // A failure after a successful load keeps the existing pager; the retry layout
                // appears only when nothing has been shown yet.
                if (pagerAdapter == null) {
                    loadingView?.showRetryLayout()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun getViewPager(fragment: LibraryFragment): ScrollableViewPager? = fragment.viewPager

        @JvmStatic
        private fun reloadCategories(fragment: LibraryFragment) {
            fragment.loadCategories()
        }

        @JvmStatic
        private fun removeFadeView(fragment: LibraryFragment) {
            // If the parent is null or not a ViewGroup, the cast throws and the view stays, but
            // the load below is still posted.
            val fadeViewLocal = fragment.fadeView
            if (fadeViewLocal != null) {
                try {
                    (fadeViewLocal.parent as ViewGroup).removeView(fadeViewLocal)
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
            MainThreadRunner.postDelayed({
                reloadCategories(
                    fragment
                )
            }, 50)
        }

        private fun animateContentIn(fragment: LibraryFragment, contentHost: ViewGroup) {
            // The intro's fade-in ends even after the screen was left; a detached fragment stops here.
            if (!fragment.isAdded) return
            // Only the first entry measures the intro position.
            if (fragment.startOffsetY == 0f) {
                val fadePosition = IntArray(2)
                fragment.fadeView!!.getLocationInWindow(fadePosition)
                // For example, an intro at y = 400 px in the window gives -100.
                fragment.startOffsetY = -0.25f * fadePosition[1]
            }
            // The content starts shifted up by library_content_offset and moves to 0 over 1300 ms;
            // the interpolator with tension 1.3 first pulls back, then overshoots before settling.
            contentHost.translationY =
                -fragment.requireContext().resources.getDimension(R.dimen.library_content_offset)
            // Alpha jumps to 1 at once, so the content is visible for the whole slide.
            contentHost.alpha = 1f
            contentHost.animate().setInterpolator(AnticipateOvershootInterpolator(1.3f))
                .translationY(0f)
                .setDuration(1300L).start()
            EventBus.getDefault().post(LibraryStartEnterEvent())
            // The fade-out starts 900 ms in, while the 1300 ms slide is still running.
            MainThreadRunner.postDelayed(
                { fadeOutIntroView(fragment) },
                900L
            )
        }

        /**
         * Unlike animateContentIn, this does not check isAdded; it reads fadeView with !!.
         */
        private fun fadeOutIntroView(fragment: LibraryFragment) {
            fragment.fadeView!!.animate()
                .setStartDelay(0L)
                .alpha(0f)
                .setDuration(300L)
                .setInterpolator(LinearInterpolator())
                .withEndAction { removeFadeView(fragment) }
                .start()
        }

        /**
         * Same effect as reloadCategories; this one is used by the loading view's retry button.
         */
        private fun retryCategories(fragment: LibraryFragment) {
            fragment.loadCategories()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops category-switch events from reaching a fragment whose view is
        // gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchLibraryCategoryEvent(event: SwitchLibraryCategoryEvent) {
        // Has no effect until the first successful load has created the pager.
        viewPager?.currentItem = event.position
    }

    private class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Each lookup has its own try, so a failure on the normal text still lets the
            // highlight be shown.
            try {
                tab.view.findViewById<TextView>(R.id.normal_tab).visibility = View.INVISIBLE
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            try {
                tab.view.findViewById<TextView>(R.id.highlight_tab).visibility = View.VISIBLE
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        /**
         * The reverse of onTabSelected, without the try blocks; a tab missing either text throws
         * here.
         */
        override fun onTabUnselected(tab: TabLayout.Tab) {
            val normal = tab.view.findViewById<TextView>(R.id.normal_tab)
            val highlight = tab.view.findViewById<TextView>(R.id.highlight_tab)
            highlight.visibility = View.INVISIBLE
            normal.visibility = View.VISIBLE
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }


}
