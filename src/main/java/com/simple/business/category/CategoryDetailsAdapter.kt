/*
 * Lists the images of one category as thumbnails and opens the difficulty screen when one is
 * tapped. Images still marked as locked first show an unlock dialog. This adapter owns its list:
 * setImages replaces it completely, and updateImage patches one entry in place by id, both
 * followed by a full refresh. Each thumbnail's tag holds its image, which the shared click handler
 * reads back.
 */
package com.simple.business.category

import android.content.ContextWrapper
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.simple.R
import com.simple.common.ActivityNavigation
import com.simple.common.dialog.UnlockImageDialog
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView

class CategoryDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnClickListener {

    private val images = ArrayList<JigsawImage>()

    private inner class ThumbnailHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ThumbnailView = view.findViewById(R.id.image)

        fun getThumbnail(): ThumbnailView {
            return thumbnail
        }
    }

    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }
        // Only the first item with the same id is updated. For example, an image with id 7 copies
        // its fields into the stored item with id 7. If no item matches, nothing changes but the
        // list is still redrawn.
        for (item in images) {
            if (item.id == image.id) {
                item.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    fun setImages(data: List<JigsawImage>) {
        // The items are copied into the owned list, so later changes to the caller's list are not
        // seen here.
        images.clear()
        images.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ThumbnailHolder
        val image = images[position]
        holder.getThumbnail().setTouchAnimation(true)
        holder.getThumbnail().loadThumbImage(image)
        holder.getThumbnail().tag = image
        holder.getThumbnail().setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val image = v.tag as JigsawImage
        val context = v.context
        // The view's context may wrap the activity, so its base context is checked too
        val activity = if (context is Activity) {
            context
        } else if ((context as ContextWrapper).baseContext is Activity) {
            context.baseContext as Activity
        } else {
            null
        }
        activity!!
        if (image.isNeedUnlock) {
            // The callback clears the lock flag on the stored object shown in the list and
            // refreshes the list before navigating.
            UnlockImageDialog(activity, image) { dialog, _ ->
                image.isNeedUnlock = false
                notifyDataSetChanged()
                dialog.dismiss()
                ActivityNavigation.startDifficultyActivity(activity, image)
            }.show()
        } else {
            ActivityNavigation.startDifficultyActivity(activity, image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThumbnailHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_jigsaw, parent, false))
    }

    override fun getItemCount(): Int {
        return images.size
    }


}
