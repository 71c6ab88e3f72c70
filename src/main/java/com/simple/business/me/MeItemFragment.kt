/*
 * Shows one page of images from JigsawCache in a MeItemAdapter grid: unfinished images when
 * PARAMS_TYPE is 1, finished ones otherwise. onCreateView builds the grid and calls
 * JigsawCache.load, and ItemLoadCallback fills the adapter and hides the loading view on success.
 * The fragment stays registered on EventBus from onCreate to onDestroy and refreshes from the
 * cache after image save and delete events. When its page comes into view, it reruns the scroll
 * listener's visible-item check.
 */
package com.simple.business.me

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.business.main.MainActivity
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.MainTabChangedEvent
import com.simple.common.widget.FindCompletelyVisibleScrollListener
import com.simple.common.widget.LottieLoadingView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.ThreadMode

class MeItemFragment : BaseFragment() {

    companion object {

        /**
         * Used by the retry button; if the cache has already loaded, the callback runs at once.
         */
        fun reloadItems(fragment: MeItemFragment) {
            JigsawCache.load(ItemLoadCallback(fragment), false)
        }
    }


    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set from arguments by MePagerAdapter; 1 selects the unfinished list, and any other value the
     * finished list.
     */
    private var paramsType: Int = 1
    private var adapter: MeItemAdapter? = null
    private var loadingView: LottieLoadingView? = null
    private var scrollListener: FindCompletelyVisibleScrollListener? = null

    override fun onUserVisible() {
        // The check runs only while tab 2 is selected, this is the unfinished list and MeFragment
        // is on page 0, so it acts only for the page on screen.
        if (MainActivity.selectedTab == 2 && paramsType == 1 && MeFragment.currentPage == 0) {
            scrollListener?.resetShowState()
            scrollListener?.triggerFindCompletelyVisibleView()
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The value defaults to 1 when the key is missing, but the !! throws if the fragment has
        // no arguments at all.
        paramsType = arguments?.getInt("PARAMS_TYPE", 1)!!
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(2131558492, null, false) as ViewGroup
        // isFinishedList is true only for paramsType 2.
        adapter = MeItemAdapter(paramsType == 2)
        recyclerView = rootView!!.findViewById(2131362423)
        val screenLayout: Int = requireContext().resources.configuration.screenLayout
        // Large screens get three columns
        val layoutManager = GridLayoutManager(context, if ((screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) 2 else 3)
        scrollListener = FindCompletelyVisibleScrollListener(recyclerView!!)
        recyclerView?.addOnScrollListener(scrollListener!!)
        // Marker rows span the full width.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter was set earlier in this method, so the !! holds whenever layout asks
                // for spans.
                return if (adapter!!.getItemViewType(position) == MeItemAdapter.VIEW_TYPE_ITEM) {
                    1
                } else {
                    layoutManager.spanCount
                }
            }
        })
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        loadingView = rootView!!.findViewById(2131362251)
        loadingView?.setRetryClickListener(View.OnClickListener { reloadItems(this) })
        // The callback keeps a reference to this fragment until the load completes.
        JigsawCache.load(ItemLoadCallback(this), false)
        return rootView
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        // Position 0 makes setItems rebuild the adapter from whatever the cache lists hold now.
        adapter?.setItems(0, if (paramsType == 1) JigsawCache.unfinishedImages else JigsawCache.finishedImages)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent) {
        adapter?.setItems(0, if (paramsType == 1) JigsawCache.unfinishedImages else JigsawCache.finishedImages)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainTabChangedEvent(event: MainTabChangedEvent) {
        if (event.tab == 2 && paramsType == 1 && MeFragment.currentPage == 0) {
            scrollListener?.resetShowState()
            scrollListener?.triggerFindCompletelyVisibleView()
        }
    }

    class ItemLoadCallback internal constructor(private val fragment: MeItemFragment) : JigsawCache.LoadCallback {

        /**
         * This is fixed at 0, so each successful load replaces the adapter's list instead of
         * appending to it.
         */
        private val index = 0
        override fun onLoadComplete(success: Boolean) {
            if (success) {
                val list = if (fragment.paramsType == 1) JigsawCache.unfinishedImages else JigsawCache.finishedImages
                fragment.adapter?.setItems(index, list)
                // On failure the loading view stays visible so retry can be used.
                fragment.loadingView?.visibility = View.GONE
            }
        }
    }
}
