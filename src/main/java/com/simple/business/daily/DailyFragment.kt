/*
 * Hosts the daily puzzle grid. onCreateView builds a two-column RecyclerView over a DailyAdapter,
 * lazyLoad asks DailyRepository to load the data once, and EventBus save and delete events push
 * changed images into the adapter. The fragment stays registered with EventBus from onCreateView
 * until onDestroyView, so events only arrive while its view exists. Both span sizes and item
 * spacing depend on the adapter's view types.
 */
package com.simple.business.daily

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.JigsawImage
import com.ts.base.ui.BaseFragment
import daily.DailyRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 每日一图。
 */
class DailyFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: DailyAdapter? = null

    /**
     * Guards lazyLoad so the repository load starts only once per fragment instance, even if
     * lazyLoad is called again.
     */
    private var dataLoaded = false

    override fun lazyLoad() {
        if (!dataLoaded) {
            dataLoaded = true
            DailyRepository.loadDailyPuzzle(DataLoadListener(this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_daily, null, false) as ViewGroup

        val titleView: View = rootView!!.findViewById(R.id.titleLL)
        setTitleView(titleView)

        recyclerView = rootView!!.findViewById(R.id.recycler_view)
        adapter = DailyAdapter()
        recyclerView!!.adapter = adapter

        val spanCount = 2
        val sideSpacing = resources.getDimension(R.dimen.daily_image_side_spacing).toInt()
        val bottomSpacing = resources.getDimension(R.dimen.daily_image_bottom_spacing).toInt()
        val manager = GridLayoutManager(context, spanCount)
        // Jigsaw rows take one of the two columns, so images sit two per row, while today and
        // month rows span the full width.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.getItemViewType(position) == DailyAdapter.TYPE_JIGSAW) {
                    1
                } else {
                    manager.spanCount
                }
            }

        }
        // Every row gets the same bottom gap; jigsaw cells also get a side gap on one edge only.
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val itemViewType = adapter!!.getItemViewType(position)
                if (itemViewType != DailyAdapter.TYPE_JIGSAW) {
                    outRect.bottom = bottomSpacing
                    return
                }

                // 上下间距
                outRect.bottom = bottomSpacing
                val jigsawImage = adapter!!.getItem(position) as JigsawImage
                // An image whose id is in the repository's resumed challenge list gets its gap on
                // the left; any other image gets it on the right.
                if (DailyRepository.getResumedChallengeIdList().contains(jigsawImage.id)) {
                    outRect.left = sideSpacing
                } else {
                    outRect.right = sideSpacing
                }
            }
        })
        recyclerView!!.layoutManager = manager

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both handlers run on the main thread because updateImage redraws the adapter. If the adapter
     * is still null because onCreateView has not run, the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        adapter?.updateImage(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent?) {
        adapter?.updateImage(event?.image)
    }

}
