/*
 * Feeds a list of server images for one pager page, loading them from ServerImageDAO by day and
 * sorting them by sortPos. A click on a thumbnail toggles that position in the selection set and
 * redraws the list. A drag reported through ItemTouchCallBack calls onMove, which reorders the
 * list and rebuilds the set. NewItemFragment reads items and selectedItems to move, delete, search
 * or save order, and calls reload when the data changes.
 */
package com.simple.business.setting.debug.new_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.simple.App
import com.simple.R
import com.simple.business.setting.debug.ItemTouchCallBack
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp

import config.Mapping

import java.util.Collections

/**
 * Lists the server images for one pager page and tracks which of them are selected. The selection
 * is stored by list position, not by image, and follows the images when a drag reorders them.
 */
class NewItemAdapter(private var page: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemTouchCallBack.ItemTouchListener, View.OnClickListener {

  var items = ArrayList<ServerImage>()
    private set
  /**
   * Holds indices into items, which is why reload clears it: old positions would point at other
   * images in the new list.
   */
  private val selectedPositions = HashSet<Int>()

  init {
    reload()
  }

  /**
   * Built in the HashSet's iteration order, so the result need not follow the list order.
   */
  val selectedItems: ArrayList<ServerImage>
    get() {
      val selectedItems = ArrayList<ServerImage>()
      for (i in selectedPositions) {
        selectedItems.add(items[i])
      }
      return selectedItems
    }

  fun reload() {
    selectedPositions.clear()
    items.clear()
    // Page N asks for day N - 1, so pages 1 to 7 read days 0 to 6 and page 0 asks for day -1.
    items.addAll(ServerImageDAO.getInstance(App.getInstance()!!).findByDay(page - 1))
    // Ascending sortPos, the same value the fragment's save button writes back.
    items.sortWith(compareBy { it.sortPos })
    notifyDataSetChanged()
  }


  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val viewHolder = holder as ItemViewHolder
    val serverImage = items[position]
    GlideApp.with(App.getInstance()!!)
      .load(Mapping.BASE + serverImage.thumb)
      .into(viewHolder.imageView)
    // The checked state comes from the set on every bind, since a recycled holder would otherwise
    // keep the state of the row it showed before.
    viewHolder.checkBox.isChecked = selectedPositions.contains(position)
    viewHolder.nameView.text = serverImage.src
    // The tag carries the row's holder to onClick, which is the adapter itself, so a moved row
    // reports its current position.
    viewHolder.imageView.tag = viewHolder
    viewHolder.imageView.setOnClickListener(this)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_sic, parent, false)
    return ItemViewHolder(view)
  }

  override fun onMove(fromPosition: Int, toPosition: Int) {
    // The selected images keep their selection at their new positions.
    val selected = selectedItems
    // Example: moving from 1 to 3 swaps (1,2) and then (2,3), so the dragged image lands at 3 and
    // the images at 2 and 3 shift to 1 and 2; the else branch walks the other way.
    if (fromPosition < toPosition) {
      for (i in fromPosition until toPosition) {
        Collections.swap(items, i, i + 1)
      }

    } else for (i in fromPosition downTo toPosition + 1) {
      Collections.swap(items, i, i - 1)
    }
    selectedPositions.clear()
    // Matches by reference, so each selected image is found at its new index and ServerImage's
    // equals plays no part.
    items.forEachIndexed { i, image -> if (selected.any { it === image }) selectedPositions.add(i) }
    notifyItemMoved(fromPosition, toPosition)
  }

  override fun onDragFinished() {}

  override fun onClick(v: View) {
    // adapterPosition includes moves made since the row was last bound.
    val position = (v.tag as RecyclerView.ViewHolder).adapterPosition
    if (selectedPositions.contains(position)) {
      selectedPositions.remove(position)
    } else {
      selectedPositions.add(position)
    }
    // A full redraw refreshes the checkbox of the toggled row.
    notifyDataSetChanged()
  }

  private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.image)
    val nameView: TextView = itemView.findViewById(R.id.nameTV)
    val checkBox: CheckBox = itemView.findViewById(R.id.cb)

  }

}
