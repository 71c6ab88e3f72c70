/*
 * Shows a given list of images and lets the user reorder them by dragging, taking move callbacks
 * through ItemTouchCallBack.ItemTouchListener. It reuses the selection row layout with the
 * checkbox's container hidden. The list passed in is held, not copied, so every move rearranges
 * the caller's list in place and the caller reads the new order from it.
 */
package com.simple.business.setting.debug.update

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.business.setting.debug.ItemTouchCallBack
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp
import config.ImageUrl
import java.util.Collections

class SortImageAdapter(items: ArrayList<ServerImage>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchCallBack.ItemTouchListener {
    /**
     * Holds the same list object as items.
     */
    private var images = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SortImageViewHolder
        val image = images[position]
        GlideApp.with(App.instance!!)
            .load("${ImageUrl.PREFIX}${image.thumb}")
            .into(holder.image)
        (holder.checkBox.parent as View).visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sic, parent, false)
        return SortImageViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onMove(from: Int, to: Int) {
        // Moves the dragged item one slot at a time so every item in between shifts by one; for
        // example, from 1 to 3 swaps (1,2) then (2,3), turning A B C D into A C D B.
        if (from < to) {
            for (i in from until to) {
                Collections.swap(images, i, i + 1)
            }
        } else {
            for (i in from downTo to + 1) {
                Collections.swap(images, i, i - 1)
            }
        }
        notifyItemMoved(from, to)
    }

    /**
     * Nothing is needed when a drag ends because each onMove has already reordered the list.
     */
    override fun onDragFinished() {

    }

    private class SortImageViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val checkBox: View = itemView.findViewById(R.id.cb)
    }
}
