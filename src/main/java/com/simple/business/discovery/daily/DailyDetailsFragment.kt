/*
 * Shows daily images in a two-column grid with full-width month headers, paging in more items
 * through load-more. Each DailyImageLoader result replaces the adapter list, so the loader's items
 * stand for the whole list shown. The loader is reset before the first load and cancelled when the
 * view is destroyed. EventBus registration is likewise paired between onCreateView and
 * onDestroyView. Save and delete events patch the matching image in place.
 */
package com.simple.business.discovery.daily

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.simple.R
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.widget.FindCompletelyVisibleScrollListener
import com.simple.common.widget.LottieLoadingView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen listing daily images under month headers, two cells per row.
 */
class DailyDetailsFragment : BaseFragment() {

    private lateinit var rootView: ViewGroup

    private lateinit var recyclerView: RecyclerView
    private var adapter: DailyDetailsAdapter? = null
    private var loadingView: LottieLoadingView? = null
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister call in onDestroyView. Registering again without that call
        // would make EventBus throw.
        EventBus.getDefault().register(this)

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_daily_details, null, false) as ViewGroup

        // Runs before the first loadData, so loading starts over each time the view is created.
        DailyImageLoader.reset()

        val header = rootView.findViewById<View>(R.id.header)
        adjustTopMargin(header)

        val back = rootView.findViewById<View>(R.id.back)
        back.setOnClickListener {
            pop()
        }

        recyclerView = rootView.findViewById(R.id.grid)
        val scrollListener = FindCompletelyVisibleScrollListener(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
        adapter = DailyDetailsAdapter()
        recyclerView.adapter = adapter
        val manager = GridLayoutManager(context, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For example, a header at position 0 fills row one, and day cells at positions 1 and
            // 2 share row two.
            override fun getSpanSize(position: Int): Int {
                // Month headers take both columns and day cells take one.
                val viewType = adapter!!.getItemViewType(position)
                return if (viewType == DailyDetailsAdapter.VIEW_TYPE_DAY) {
                    1
                } else {
                    manager.spanCount
                }
            }
        }
        recyclerView.layoutManager = manager

        loadingView = rootView.findViewById(R.id.loading)
        loadingView?.setRetryClickListener {
            loadData()
        }
        refreshLayout = rootView.findViewById(R.id.refresh_layout)
        // Only load-more is active. Each page request goes through loadData, and the loader's
        // hasMore value later decides whether load-more stays enabled.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnLoadMoreListener {
            loadData()
        }

        loadData()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DailyImageLoader.cancelLoading()
        EventBus.getDefault().unregister(this)
    }

    private fun loadData() {
        DailyImageLoader.loadDailyImages(object : DailyImageLoader.LoadCallback {
            override fun onLoaded(isFirstPage: Boolean, items: List<Any>, hasMore: Boolean) {
                // An empty result keeps the current list on screen. The retry layout is shown only
                // when that empty result was the first page.
                if (items.isNotEmpty()) {
                    loadingView?.visibility = View.GONE
                    adapter?.setItems(items)
                } else {
                    if (isFirstPage) {
                        loadingView?.showRetryLayout()
                    }
                }
                // The load-more spinner is stopped on every result, including empty ones, so it
                // never hangs.
                refreshLayout.finishLoadMore()
                refreshLayout.setEnableLoadMore(hasMore)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        adapter?.updateImage(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent?) {
        adapter?.updateImage(event?.image)
    }
}
