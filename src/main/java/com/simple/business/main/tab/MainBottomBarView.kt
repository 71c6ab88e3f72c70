/*
 * Builds the main screen's three-tab bar from the bottom_bar_view layout and binds each item's
 * animations and label. It marks the chosen item selected and the others unselected. A tap goes
 * through handleItemClick, which tells the listener the tapped index and updates every item.
 * selectItem changes only the look and never calls the listener.
 */
package com.simple.business.main.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.simple.R

class MainBottomBarView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val items = ArrayList<BottomBarItemView>()
    private var listener: TabSelectListener? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_view, this)
        // Each row is view id, unselected animation, selected animation, label. Row order sets the
        // tab index passed to the listener, which is the pager page: home 0 (Library), daily 1
        // (Discovery), me 2 (Me).
        val cfg = arrayOf(
                intArrayOf(R.id.item_home, R.raw.ic_category, R.raw.ic_category_selected, R.string.category),
                intArrayOf(R.id.item_daily, R.raw.ic_daily, R.raw.ic_daily_selected, R.string.daily),
                intArrayOf(R.id.item_me, R.raw.ic_me, R.raw.ic_me_selected, R.string.me)
        )
        for (rowCfg: IntArray in cfg) {
            val item = findViewById<BottomBarItemView>(rowCfg[0])
            item.bindContent(rowCfg[1], rowCfg[2], rowCfg[3])
            item.setOnClickListener { handleItemClick(it) }
            items.add(item)
        }
        // The first tab starts selected at its end frame, with no animation, before any listener
        // is set.
        selectItem(0, true)
    }

    private fun handleItemClick(view: View) {
        for (i in 0..items.size - 1) {
            val selected = items[i].getId() == view.getId()
            // The listener hears the index even when the tapped tab is already selected; with no
            // listener set, only the look changes.
            if (selected && listener != null) {
                listener!!.onTabSelected(i)
            }
            items[i].setTabSelected(selected, false)
        }
    }

    fun selectItem(position: Int, initializing: Boolean) {
        // A position outside the item range leaves every item unselected.
        for (i in 0..items.size - 1) {
            if (position == i) {
                items[i].setTabSelected(true, initializing)
            } else {
                items[i].setTabSelected(false, initializing)
            }
        }
    }

    fun setOnTabSelectedListener(listener: TabSelectListener?) {
        this.listener = listener
    }

    interface TabSelectListener {
        fun onTabSelected(pos: Int)
    }
}
