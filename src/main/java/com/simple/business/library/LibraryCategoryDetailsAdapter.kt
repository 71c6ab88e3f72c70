/*
 * Backs a grid of image thumbnails for one category. The fragment feeds it pages through
 * submitImages and pushes changes through refreshFavorite and updateImage, and each bound
 * thumbnail sends its clicks back to onClick. The images list is the only state: every update
 * method changes it in place and then tells RecyclerView what changed.
 */
package com.simple.business.library

import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.jigsaw.launch.ImageLauncher
import com.simple.R
import com.simple.business.me.JigsawCache
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView

/**
 * 图片库- 分类详情列表适配器
 */
class LibraryCategoryDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    /**
     * Holds the images in display order; RecyclerView positions index straight into it, so it
     * should change only together with a notify call.
     */
    private val images = ArrayList<JigsawImage>()

    fun refreshFavorite(id: String) {
        for (i in images.indices) {
            val image = images[i]
            // The whole list is redrawn only if an image with this id is shown, so
            // onBindViewHolder runs setFavoriteVisibleForLibraryImage for it again; an id that
            // isn't present triggers no redraw.
            if (image.id == id) {
                notifyDataSetChanged()
                break
            }
        }
    }

    fun updateImage(image: JigsawImage?) {
        if (image == null) return
        for (img in images) {
            if (img.id == image.id) {
                // Copies the new state into the existing object instead of replacing it, so the
                // list keeps the same instance at that position; the notify below runs even when
                // no id matched.
                img.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Page 0 replaces everything and later pages append. For example, with 20 items shown and 20
     * more arriving for page 1, items 20 to 39 are announced as inserted.
     */
    fun submitImages(page: Int, result: List<JigsawImage>) {
        if (page == 0) {
            images.clear()
            images.addAll(result)
            notifyDataSetChanged()
        } else {
            val position = images.size
            images.addAll(result)
            notifyItemRangeInserted(position, result.size)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ThumbnailHolder
        val image = images[position]
        viewHolder.thumbnail.setTouchAnimation(true)
        viewHolder.thumbnail.setFavoriteVisibleForLibraryImage(image, this)
        viewHolder.thumbnail.loadThumbImage(image)
        // The tag carries the image to onClick, because one listener instance serves every row.
        viewHolder.thumbnail.tag = image
        viewHolder.thumbnail.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val image: JigsawImage = v.tag as JigsawImage
        var activity: Activity? = null
        var context = v.context
        if (context is Activity) {
            activity = context
        } else {
            // Unwraps one ContextWrapper level to reach the Activity; if neither context is an
            // Activity, activity!! throws NullPointerException.
            context = (context as ContextWrapper).baseContext
            if (context is Activity) {
                activity = context
            }
        }
        activity!!
        if (v.id == R.id.favorite_iv) {
            val favoriteImage: FavoriteImage = FavoriteImage.createFrom(image)
            JigsawCache.toggleFavorite(favoriteImage)
        } else {
            val result = ImageLauncher.tryOpenImage(
                activity, image,
                isFromCategoryFrame = false,
                forceShowProgress = false,
                requestCode = 12
            )
            // The analytics event is sent only when the launcher reports that it opened the image.
            if (result) {
                FirebaseAnalyze.sendEvent("pic_click_category")
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ThumbnailHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.library_category_images_item,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return images.size
    }

    private class ThumbnailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ThumbnailView = itemView.findViewById(R.id.thumbnail)
    }
}
