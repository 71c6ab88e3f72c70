/*
 * Lists in a grid the server images stored for one tab position and tracks which ones the user has
 * ticked. Rows come from ServerImageDAO.findByPosition. Selection is kept as a set of adapter
 * indices, so it only holds for the current list, which is why reload clears it before refilling.
 * Tapping an image flips its index and rebinds the grid, and getSelectedImages maps the indices
 * back to ServerImage objects for the fragment's move and delete actions.
 */
package com.simple.business.setting.debug.img

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp
import config.DebugConfig

class ServerImageItemAdapter(private val position: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    private val items = ArrayList<ServerImage>()
    /**
     * Holds indices into items, not image ids, and as a set it cannot hold one index twice.
     */
    private val selected = HashSet<Int>()

    init {
        reload()
    }

    /**
     * The result follows the hash set's iteration order, not the grid order.
     */
    fun getSelectedImages(): ArrayList<ServerImage> {
        val result = ArrayList<ServerImage>()
        for (index in selected) {
            result.add(items[index])
        }
        return result
    }

    @SuppressLint("NotifyDataSetChanged")

    fun reload() {
        selected.clear()
        items.clear()
        // The constructor's position picks the tab's rows; the bind method's own position
        // parameter shadows it and is a row index.
        items.addAll(ServerImageDAO.getInstance(App.getInstance()!!).findByPosition(position))
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val serverImage = items[position]

        // The thumbnail path is appended to the debug base URL.
        GlideApp.with(App.getInstance()!!).load(DebugConfig.DEBUG_BAESURL + serverImage.thumb).into(itemHolder.imageView)

        itemHolder.checkBox.isChecked = selected.contains(position)

        itemHolder.nameView.text = serverImage.src

        // The row index travels in the view tag so the one shared click listener knows which item
        // was tapped; for example, tapping row 3 toggles 3 in selected.
        itemHolder.imageView.tag = position
        itemHolder.imageView.setOnClickListener(this)

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(itemView: View) {
        val index = itemView.tag as Int
        if (selected.contains(index)) {
            selected.remove(index)
        } else {
            selected.add(index)
        }
        // Rebinding every row makes each checkbox show the updated selection.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_sic, parent, false)
    )

    override fun getItemCount(): Int = items.size

    private class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb)
        val nameView: TextView = itemView.findViewById(R.id.nameTV)
    }
}
