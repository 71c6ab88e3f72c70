/*
 * Shows the favorite images in a two-column grid, with full-width header or empty rows.
 * onCreateView builds the grid and adapter, then starts JigsawCache.load with a
 * FavoriteLoadCallback tied to this fragment. EventBus delivers FavoriteImageChangedEvent on the
 * main thread, and each one is applied to the adapter with updateFavorite. The subscription lives
 * from onCreate to onDestroy.
 */
package com.simple.business.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.event.FavoriteImageChangedEvent
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFavoriteListFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Null until onCreateView runs, and replaced by a new instance each time the view is rebuilt.
     */
    private var adapter: MeFavoriteListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered from onCreate to onDestroy. Events that arrive before the load has filled the
        // adapter are dropped; the load then reads the favorites, the changed one included.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        rootView = LayoutInflater.from(getContext()).inflate(
            R.layout.fragment_me_favorite_list,  /*container*/null, false
        ) as ViewGroup

        recyclerView = rootView!!.findViewById(R.id.recyclerView)

        // Two columns, scrolling vertically, not reversed.
        val manager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        // Favorite images take one column, header and empty rows take the full width
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Image cells take 1 of 2 spans, so two share a row. Any other type takes all spans,
            // e.g. the header at position 0 fills the row. The lookup only runs once the adapter
            // set below exists.
            override fun getSpanSize(position: Int): Int {
                if (adapter!!.getItemViewType(position) == 9000) {
                    return 1
                } else {
                    return manager.getSpanCount()
                }
            }
        })


        // recyclerView is null if the layout lacks the recyclerView id, and then the grid setup is
        // skipped.
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(manager)
        }

        adapter = MeFavoriteListAdapter()

        if (recyclerView != null) {
            recyclerView!!.setAdapter(adapter)
        }

        // Starts loading favorites with flag false; this fragment's adapter is created just above,
        // so it exists when the load is started.
        JigsawCache.load(FavoriteLoadCallback(this), false)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoriteImageChangedEvent(event: FavoriteImageChangedEvent) {
        // Before the load fills the adapter, its list is empty, and updateFavorite's insert at
        // index 1 would throw. The count check prevents that.
        if (adapter != null && adapter!!.itemCount > 0) {
            adapter!!.updateFavorite(event.image, event.isAdd)
        }
    }

    companion object {
        /**
         * Exposes the private adapter, which is null before onCreateView.
         */
        fun getAdapter(fragment: MeFavoriteListFragment): MeFavoriteListAdapter? {
            return fragment.adapter
        }
    }


}
