/*
 * Shows the images returned by findByPublishForLib as a grid of thumbnails with checkboxes, lets
 * the user toggle any number of them, and returns the chosen ones from getSelectedImages. The
 * selection is kept as a set of adapter positions, not as the images themselves, so it only
 * matches the list loaded at construction. Each tap flips one position and then redraws every row,
 * so each checkbox reflects the set.
 */
package com.simple.business.setting.debug.update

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
import com.simple.common.model.glide.GlideApp
import config.ImageUrl

class SelectImageAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private val images = ArrayList<ServerImage>()
    /**
     * Holds indexes into images; being a HashSet, getSelectedImages returns them in no defined
     * order.
     */
    private val selectedPositions = HashSet<Int>()

    init {
        selectedPositions.clear()
        images.clear()
        // The list is filled once here, and nothing in this class loads it again.
        images.addAll(ServerImageDAO.getInstance(App.instance!!).findByPublishForLib())
        notifyDataSetChanged()
    }

    fun getSelectedImages(): ArrayList<ServerImage> {
        val selectedImages = ArrayList<ServerImage>()
        for (selectedPos in selectedPositions) {
            selectedImages.add(images[selectedPos])
        }
        return selectedImages
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SelectImageViewHolder
        val image = images[position]
        GlideApp.with(App.instance!!)
            .load("${ImageUrl.PREFIX}${image.thumb}")
            .into(holder.image)
        holder.checkBox.isChecked = selectedPositions.contains(position)
        // onClick reads the position back from this tag, so each bind must overwrite the tag left
        // on a recycled view.
        holder.image.tag = position
        holder.image.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val position = view.tag as Int
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        // Redraws all rows, not only the tapped one, to bring every checkbox in line with
        // selectedPositions.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sic, parent, false)
        return SelectImageViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    private class SelectImageViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb)
    }
}
