/*
 * Feeds the discovery page's vertical list, one row per DiscoverItem, and uses the item's style as
 * the view type. Style 0 builds a daily row with a two-row horizontal grid, style 2 a blind-box
 * row, and any other value a collection row, each with a horizontal nested list. Each bind creates
 * a fresh nested adapter. The daily and collection adapters from the latest bind are kept in
 * fields so onImageUpdated can forward image changes to them. Item lists must be non-null for
 * their style, because binding dereferences them with !!.
 */
package com.simple.business.discovery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.simple.App
import com.simple.R
import com.simple.business.discovery.blind.DiscoverBlindBoxAdapter
import com.simple.business.discovery.collection.DiscoverCollectionAdapter
import com.simple.business.discovery.daily.DiscoverDailyAdapter
import com.simple.common.model.discover.DiscoverItem
import com.simple.common.model.jigsaw.JigsawImage
import app.ui.click.DailyDetailsClickListener
import app.json.DeviceInfo

class DiscoverAdapter : Adapter<ViewHolder>() {
    private val items = ArrayList<DiscoverItem>()
    /**
     * These point to the nested adapters from the most recent bind only, so adapters from earlier
     * binds stop receiving image updates.
     */
    private var collectionAdapter: DiscoverCollectionAdapter? = null
    private var dailyAdapter: DiscoverDailyAdapter? = null

    fun onImageUpdated(image: JigsawImage?) {
        dailyAdapter?.updateImage(image)
        collectionAdapter?.refreshImage(image)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Styles 1 and 2 share the collection layout and holder; only style 0 inflates the daily
        // layout.
        return if (viewType == 0)
            DailyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_discover_item_daily, parent, false))
        else
            CollectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_discover_item_collection, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<DiscoverItem>) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen
        // until setItems runs again.
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when {
            viewType == 2 -> {
                // A style-2 row uses the collection holder but a blind-box adapter, and that
                // adapter is not stored in a field, so it gets no image updates.
                val blindHolder = holder as CollectionViewHolder
                blindHolder.titleView.text = items[position].name
                val collections = items[position].collectionList!!
                val blindBoxAdapter = DiscoverBlindBoxAdapter()
                val linearLayoutManager = LinearLayoutManager(blindHolder.itemView.context, RecyclerView.HORIZONTAL, false) // 水平、纵向根据情况调整
                blindBoxAdapter.setCollections(collections)
                blindHolder.listView.layoutManager = linearLayoutManager
                blindHolder.listView.adapter = blindBoxAdapter
            }

            viewType != 0 -> {
                val collectionHolder = holder as CollectionViewHolder
                collectionHolder.titleView.text = items[position].name
                val collections = items[position].collectionList!!
                collectionAdapter = DiscoverCollectionAdapter()
                val linearLayoutManager = LinearLayoutManager(collectionHolder.itemView.context, RecyclerView.HORIZONTAL, false) // 水平、纵向根据情况调整
                collectionAdapter!!.setCollections(collections)
                collectionHolder.listView.layoutManager = linearLayoutManager
                collectionHolder.listView.adapter = collectionAdapter
            }

            else -> {
                val dailyHolder = holder as DailyViewHolder
                dailyHolder.titleView.text = items[position].name
                val dailyImages = items[position].dailyImageList!!
                dailyAdapter = DiscoverDailyAdapter(dailyImages, dailyHolder.listView)
                val gridLayoutManager = GridLayoutManager(dailyHolder.itemView.context, 2, RecyclerView.HORIZONTAL, false)
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Type 9002 takes both spans, filling the full height of this two-row
                        // horizontal grid; every other type takes one of the two rows.
                        return if (dailyAdapter!!.getItemViewType(position) == 9002) {
                            2 // 占两格
                        } else {
                            1 // 其余 item 占一格
                        }
                    }
                })
                dailyHolder.listView.layoutManager = gridLayoutManager
                dailyHolder.listView.adapter = dailyAdapter

                // 适配平板
                if (DeviceInfo.isTablet(App.instance!!)) {
                    val params = dailyHolder.headerView.layoutParams as ViewGroup.MarginLayoutParams
                    // Halves the layout's top margin on tablets using integer division, e.g. 16
                    // becomes 8 and 15 becomes 7, so a rebind keeps the same margin.
                    params.topMargin = dailyHolder.headerTopMargin / 2
                    dailyHolder.headerView.layoutParams = params
                }

                // 点击事件
                dailyHolder.moreButton.setOnClickListener(DailyDetailsClickListener)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The style is passed through unchanged, so onCreateViewHolder and onBindViewHolder branch
        // on the same value.
        return items[position].style
    }

    private class CollectionViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.title_view)
        val listView = itemView.findViewById<RecyclerView>(R.id.item_list)
    }

    private class DailyViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.title_view)
        val headerView = itemView.findViewById<View>(R.id.header_view)
        /**
         * Read once, when the holder is created, from the inflated layout, before any tablet
         * adjustment is applied.
         */
        val headerTopMargin = (headerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val moreButton = itemView.findViewById<TextView>(R.id.more_button)
        val listView = itemView.findViewById<RecyclerView>(R.id.item_list)
    }
}
