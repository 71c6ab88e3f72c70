/*
 * Hosts the discovery page: it inflates the layout, and on first visibility wires a RecyclerView
 * to a DiscoverAdapter and asks DiscoverRepository for data. Results arrive through
 * FragmentDataCallback, which fills the adapter or shows a retry layout whose click reloads.
 * EventBus events for purchases and for image saves or deletes are received between onCreate and
 * onDestroy, and they refresh the adapter on the main thread.
 */
package com.simple.business.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.discovery.collection.BuyCollectionCache
import com.simple.common.model.discover.DiscoverItem
import com.simple.common.model.event.CollectionBuyFinishEvent
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.widget.LottieLoadingView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscoveryFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: DiscoverAdapter? = null
    private var loadingView: LottieLoadingView? = null
    /**
     * Reset in onCreateView so that a recreated view gets its own setup.
     */
    private var initialized = false

    /**
     * Setup runs once per view, on first visibility rather than in onCreateView. A call made before
     * the view exists does not count: onCreateView runs the setup then if the page is already visible.
     */
    override fun onUserVisible() {
        val rootView = this.rootView
        if (initialized) {
            return
        }
        if (rootView == null) {
            return
        }
        initialized = true
        adapter = DiscoverAdapter()

        // 设置 RecyclerView
        recyclerView = rootView.findViewById<RecyclerView>(R.id.item_list)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        loadingView = rootView.findViewById<LottieLoadingView>(R.id.loading_view)
        // Retry goes through loadData, so it may use today's cache instead of the network.
        loadingView?.setRetryClickListener { v: View? -> DiscoverRepository.loadData(FragmentDataCallback(this)) }

        // 加载数据
        DiscoverRepository.loadData(FragmentDataCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and not attached; the fragment framework attaches the returned
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_discover, null, false) as ViewGroup
        initialized = false

        // 默认一进来就拉取一些数据
        BuyCollectionCache.fetchCollections(object : BuyCollectionCache.CollectionsCallback {
            override fun onLoaded(collections: ArrayList<JigsawCollection>) {
            }
        })

        if (userVisibleHint) {
            onUserVisible()
        }
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectionBuyFinishEvent(event: CollectionBuyFinishEvent?) {
        // 付费成功，刷新列表
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        // Events can arrive before setup. The adapter is null then, and the update is dropped.
        adapter?.onImageUpdated(event.image)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent?) {
        adapter?.onImageUpdated(event?.image)
    }

    /**
     * A new instance is passed for each load, and both branches act on the fragment's current
     * views.
     */
    private class FragmentDataCallback(private val fragment: DiscoveryFragment) : DiscoverRepository.DiscoverDataCallback {

        override fun onDataLoaded(items: List<DiscoverItem>) {
            // An empty list covers both a network failure and a response with no rows, so both
            // show the retry layout.
            if (items.isNotEmpty()) {
                fragment.adapter?.setItems(items)
                loadingView?.visibility = View.GONE
            } else {
                loadingView?.showRetryLayout()
            }
        }

        /**
         * Read through the fragment at each call, so it uses whatever loading view the latest
         * setup stored.
         */
        private val loadingView
            get() = fragment.loadingView
    }
}
