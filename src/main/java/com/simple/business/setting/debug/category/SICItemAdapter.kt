/*
 * Shows the images of one category, each with a checkbox, and tracks which ones are selected.
 * reloadData fills items from ServerImageDAO and clears the selection. Each bound image view
 * carries its position as a tag, and onClick toggles that position in selectedPositions and
 * redraws. getSelectedImages maps the selected positions back to images for the hosting fragment.
 */
package com.simple.business.setting.debug.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.debug.ServerImageCategory
import com.simple.common.model.glide.GlideApp
import config.ServerConfig

class SICItemAdapter(
    private var category: ServerImageCategory
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var items: ArrayList<ServerImage> = ArrayList()

    /**
     * Holds adapter positions rather than images, so it is only valid for the current items and is
     * cleared whenever they are reloaded.
     */
    private var selectedPositions: HashSet<Int> = HashSet()

    init {
        reloadData()
    }

    /**
     * The order follows HashSet iteration, not the order in which the images were picked.
     */
    fun getSelectedImages(): ArrayList<ServerImage> {
        val list = ArrayList<ServerImage>()
        for (position in selectedPositions) {
            list.add(items[position])
        }
        return list
    }

    /**
     * Called from init, so the list is filled from the database as soon as the adapter is built.
     */
    fun reloadData() {
        selectedPositions.clear()
        items.clear()
        items.addAll(
            if (category.isAll()) {
                ServerImageDAO.getInstance(App.getInstance()!!).findByCategoryId("")
            } else {
                ServerImageDAO.getInstance(App.getInstance()!!).findByCategoryId(category.id)
            }
        )

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val image = items[position]
        GlideApp.with(App.getInstance()!!).load(ServerConfig.IMAGE_BASE_URL + image.thumb)
            .into(holder.imageView)
        holder.checkBox.isChecked = selectedPositions.contains(position)
        // The tag is rewritten on every bind, so a recycled view reports the position it currently
        // shows.
        holder.imageView.tag = position
        holder.imageView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int

        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }

        // A full refresh redraws every checkbox from selectedPositions, since only the set has
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_sic,
            parent, false
        )
        return ItemViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb)
    }
}
