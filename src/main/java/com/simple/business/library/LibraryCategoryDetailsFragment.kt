/*
 * Shows one category's images in a paged grid. The category arrives as JSON in the arguments,
 * loadImages asks CategoryRepository for one page at a time, and the callback hands the results to
 * the adapter and moves page forward. Load-more gestures on the refresh layout and the loading
 * view's retry both call loadImages again. EventBus events for VIP state, favorites and saved or
 * deleted images are passed to the adapter on the main thread, between registration in onCreate
 * and unregistration in onDestroy.
 */
package com.simple.business.library

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.json.JsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.simple.R
import com.simple.common.model.event.FavoriteImageChangedEvent
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.VIPStateChangedEvent
import com.simple.common.model.jigsaw.JigsawCategory
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.FindCompletelyVisibleScrollListener
import com.simple.common.widget.LottieLoadingView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 图片库 - 具体每一个分类下面的图片拼图列表
 */
class LibraryCategoryDetailsFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var category:JigsawCategory? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: LibraryCategoryDetailsAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Index of the next page to request. It moves forward only after a non-empty result, so a
     * retry after an empty result asks for the same page.
     */
    private var page = 0
    private var loadingView: LottieLoadingView? = null

    private fun loadImages() {
        // Captured so that the callback knows which page it is answering, even if page changes in
        // the meantime.
        val thisPage = page
        CategoryRepository.loadCategoryImages(category!!.id, thisPage, object : CategoryRepository.ResultCallback {
                override fun onImagesLoaded(
                    result: List<JigsawImage>,
                    loadMore: Boolean
                ) {
                    if (result.isNotEmpty()) {
                        adapter?.submitImages(thisPage, result)
                        loadingView?.visibility = View.GONE
                        // For example, loading page 0 moves page to 1, and loading page 2 moves it
                        // to 3.
                        page = if (thisPage == 0){
                            1
                        }else{
                            page + 1
                        }
                    } else {
                        // The retry layout appears only when the first page came back empty and
                        // nothing is shown; an empty later page just hides the loading view.
                        if (thisPage == 0 && adapter?.itemCount == 0) {
                            loadingView?.showRetryLayout()
                        } else {
                            loadingView?.visibility = View.GONE
                        }
                    }
                    // Stops the load-more spinner, then lets the repository's loadMore flag decide
                    // whether more pages can be requested.
                    refreshLayout!!.finishLoadMore()
                    refreshLayout!!.setEnableLoadMore(loadMore)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        if (arguments != null) {
            // Reads the key written by LibraryCategoryPagerAdapter.getItem; if that string is
            // missing, this line throws.
            val categoryJson = requireArguments().getString("params_extra")!!
            category = JsonUtils.fromJson(categoryJson, JigsawCategory::class.java)
            // If the JSON can't be parsed into a category, the host activity is closed.
            if (category == null) {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = LayoutInflater.from(requireContext())
            .inflate(R.layout.library_category_details_fragment, null) as ViewGroup

        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        val scrollListener = FindCompletelyVisibleScrollListener(recyclerView!!)
        recyclerView!!.addOnScrollListener(scrollListener)

        if (recyclerView != null) {
            // Large and extra-large screens get three columns, smaller screens get two.
            val screenLayout = requireContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            val spanCount = if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                3
            } else {
                2
            }
            val layoutManager = GridLayoutManager(requireContext(), spanCount, GridLayoutManager.VERTICAL, false)
            recyclerView!!.layoutManager = layoutManager
        }

        loadingView = rootView!!.findViewById(R.id.loadingView)
        loadingView?.setRetryClickListener { loadImages() }

        adapter = LibraryCategoryDetailsAdapter()
        recyclerView!!.adapter = adapter

        refreshLayout = rootView!!.findViewById(R.id.refreshLayout)
        // Pull-to-refresh is turned off; the layout is used only for its load-more trigger, which
        // fetches the next page.
        refreshLayout!!.setEnableRefresh(false)
        refreshLayout!!.setEnableLoadMore(true)
        refreshLayout!!.setOnLoadMoreListener {
                loadImages()
            }
        // Requests the first page as soon as the views exist.
        loadImages()
        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //
    // EventBus
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVIPStateChangedEvent(event: VIPStateChangedEvent?) {
        // Rebinds every row, so every thumbnail is loaded again after the VIP state changes.
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoriteImageChangedEvent(event: FavoriteImageChangedEvent) {
        adapter?.refreshFavorite(event.image.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent?) {
        adapter?.updateImage(event?.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        adapter?.updateImage(event.image)
    }

    companion object {
        /**
         * Retry action of the loading view: requests the current page again.
         */
        @JvmStatic
        fun handleClick(fragment: LibraryCategoryDetailsFragment) {
            fragment.loadImages()
        }
    }
}
