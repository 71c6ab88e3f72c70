/*
 * Shows image categories by id in a RecyclerView and reorders them when an ItemTouchCallBack
 * reports a drag. onMove rearranges the backing list to match the dragged position. getCategories
 * hands out that same list, so a caller can read the new order.
 */
package com.simple.business.setting.debug.category

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.setting.debug.ItemTouchCallBack
import com.simple.common.model.debug.ServerImageCategory
import java.util.Collections

class SICategoryAdapter(
    @Suppress("UNUSED_PARAMETER") activity: Activity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener,
    ItemTouchCallBack.ItemTouchListener {

    /**
     * Replaced wholesale by setCategories, while addCategory and onMove change it in place.
     */
    private var categories: ArrayList<ServerImageCategory> = ArrayList()


    fun addCategory(category: ServerImageCategory) {
        categories.add(category)

        notifyDataSetChanged()
    }

    /**
     * Copies the given items into a new list of the adapter's own, so later changes to the
     * argument are not seen, and the adapter's live list may be passed back.
     */
    fun setCategories(categories: List<ServerImageCategory>) {
        this.categories = ArrayList(categories)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CategoryViewHolder
        val category = categories[position]

        holder.label.text = category.id
    }

    override fun onClick(v: View) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_debug_sic_category,
            parent, false
        )
        return CategoryViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onMove(from: Int, to: Int) {
        // Adjacent swaps shift the item one slot at a time. For example, in [A,B,C,D,E] a move
        // from 1 to 4 swaps (1,2), (2,3), (3,4), giving [A,C,D,E,B], so B lands at 4 and C, D, E
        // move back one place.
        if (from < to) {
            for (i in from until to) {
                Collections.swap(categories, i, i + 1)
            }
        } else {
            for (i in from downTo to + 1) {
                Collections.swap(categories, i, i - 1)
            }
        }
        // A single item-moved notification matches the swaps above, so the dragged view animates
        // instead of the whole list redrawing.
        notifyItemMoved(from, to)
    }

    override fun onSwiped() {}

    /**
     * Returns the live list, not a copy, so edits made through it bypass the adapter's
     * notifications.
     */
    fun getCategories(): ArrayList<ServerImageCategory> {
        return categories
    }

    private class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.label)
    }
}
