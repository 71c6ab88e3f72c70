/*
 * Feeds a favorites grid from one mixed list that holds Int markers and FavoriteImage entries.
 * getItemViewType maps each FavoriteImage to 9000 and returns each marker as its own type.
 * onCreateViewHolder and onBindViewHolder branch on these types. replaceData rebuilds the list,
 * and updateFavorite edits it one image at a time. Each of them calls notifyDataSetChanged.
 */
package com.simple.business.me

import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.jigsaw.launch.ImageLauncher
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.scale.AnimationScaleLinearLayout

class MeFavoriteListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    // View types: 9000 favorite image, 9002 empty tip, 9003 count header
    private val items = ArrayList<Any>()

    /**
     * Adds or removes one image while keeping the marker rule. If the list is only the empty
     * marker, it is swapped for the count header. The new image goes in at index 1, so the newest
     * sits right after the header. On an empty list add(1, ...) throws IndexOutOfBoundsException.
     * Duplicates are not checked, so the same image can be added twice.
     */
    fun updateFavorite(image: FavoriteImage, collect: Boolean) {
        if (collect) {
            if (items.size == 1 && items.contains(9002)) {
                items.clear()
                items.add(9003)
            }
            items.add(1, image)
        } else {
            // Removes the first equal image. If only the header is left, the list falls back to
            // the empty marker, for example [9003, A] becomes [9003] and then [9002].
            items.remove(image)
            if (items.size == 1) {
                items.clear()
                items.add(9002)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * The header or empty marker is chosen before nulls are filtered. So a list holding only nulls
     * gives [9003] with a count of 0.
     */
    fun replaceData(data: List<FavoriteImage?>) {
        items.clear()
        if (data.isEmpty()) {
            items.add(9002)
        } else {
            items.add(9003)
        }
        items.addAll(data.filterNotNull())
        notifyDataSetChanged()
    }

    /**
     * Every item that is not a FavoriteImage is one of the Int markers, so the cast yields the
     * marker as the view type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.get(position) is FavoriteImage) {
            9000
        } else {
            items.get(position) as Int
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            9000 -> {
                val imageHolder = holder as FavoriteImageHolder
                val image = items.get(position) as FavoriteImage

                GlideApp.with(holder.itemView.getContext()).load(image.thumbnail)
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageHolder.thumbnail)

                // The item layout's root must be an AnimationScaleLinearLayout, or this cast
                // throws.
                val container: AnimationScaleLinearLayout = imageHolder.itemView as AnimationScaleLinearLayout
                container.setScaleValue(0.97f)

                // The button only toggles the favorite in JigsawCache. The items list is not
                // changed here.
                imageHolder.actionButton.setOnClickListener { JigsawCache.toggleFavorite(image) }


                // The tag carries the bound image to onClick, which reads it back from the clicked
                // view.
                imageHolder.itemView.tag = image
                imageHolder.itemView.setOnClickListener(this)
            }

            9002 -> {
                val emptyHolder = holder as EmptyHolder
                // The empty row gets a fixed height from dp_120 instead of its layout height.
                val params = emptyHolder.itemView.getLayoutParams()
                params.height = emptyHolder.itemView.getResources()
                    .getDimension(R.dimen.dp_120).toInt()
                emptyHolder.itemView.setLayoutParams(params)

                emptyHolder.icon.setImageResource(R.drawable.no_favorite)
                emptyHolder.title.setText(R.string.favorite_empty_tip)
            }

            9003 -> {
                val countHolder = holder as CountHolder
                // The count leaves out the header itself, so [9003, A, B] shows 2.
                countHolder.countText.setText(countHolder.itemView.getContext()
                    .getString(R.string.favorite_count, items.size - 1)
                )
            }
        }
    }

    /**
     * Resolves the Activity the same way as a one-level ContextWrapper unwrap. The !! below throws
     * if none is found.
     */
    override fun onClick(v: View) {
        val image = v.getTag() as FavoriteImage

        var activity: Activity?
        if (v.getContext() is Activity) {
            activity = v.getContext() as Activity?
        } else {
            val baseContext = (v.getContext() as ContextWrapper).getBaseContext()
            activity = if (baseContext is Activity) baseContext else null
        }

        // A cached JigsawImage with the same id is preferred; only without one is the favorite
        // converted.
        var jigsawImage: JigsawImage? = JigsawCache.findImageById(image.id)
        if (jigsawImage == null) {
            jigsawImage = image.toJigsawImage()
        }

        ImageLauncher.tryOpenImage(activity!!, jigsawImage, false, false, 12)
    }

    /**
     * Any unknown view type falls back to the empty-tip layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            9000 -> return FavoriteImageHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_img, parent, false)
            )

            9002 -> return EmptyHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_me_favorite_list_empty, parent, false)
            )

            9003 -> return CountHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_count, parent, false)
            )

            else -> return EmptyHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_me_favorite_list_empty, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txt_title)
        val icon: ImageView

        init {
            icon = itemView.findViewById(R.id.img_icon)
        }
    }

    /**
     * Holds the thumbnail and the favorite toggle button of one grid cell.
     */
    private inner class FavoriteImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.img_thumbnail)
        val actionButton: ImageView = itemView.findViewById(R.id.ib_favorite)
    }

    private class CountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countText: TextView = itemView.findViewById(R.id.txt_title)
    }
}
