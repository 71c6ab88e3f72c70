/*
 * Feeds a RecyclerView grid from one flat list that mixes Int view-type markers with JigsawImage
 * objects, a marker row followed by thumbnails. getItemViewType reads the type straight from that
 * list. onCreateViewHolder and onBindViewHolder turn each type into a header with a count, an
 * empty-state row or a clickable thumbnail. onClick opens the tapped image through ImageLauncher,
 * and isFinishedList only decides whether that click is reported to analytics.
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
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import app.jigsaw.launch.ImageLauncher

internal class MeItemAdapter(private val isFinishedList: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    companion object {
        /**
         * Public because MeItemFragment's span lookup compares against it to give image cells a
         * single column.
         */
        const val VIEW_TYPE_ITEM: Int = 9000
        private const val VIEW_TYPE_EMPTY: Int = 9002
        private const val VIEW_TYPE_HEADER: Int = 9003
    }

    // Holds view type markers (Int) followed by the images
    private val items: ArrayList<Any> = ArrayList()

    /**
     * Position 0 clears first; any other value appends. Each call adds exactly one marker (EMPTY
     * with no images, otherwise HEADER) before its images, so the marker row sits above them, e.g.
     * three images give [HEADER, img, img, img].
     */
    fun setItems(position: Int, newItems: List<JigsawImage>) {
        if (position == 0) {
            items.clear()
        }
        if (newItems.isEmpty()) {
            items.add(VIEW_TYPE_EMPTY)
        } else {
            items.add(VIEW_TYPE_HEADER)
        }
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // An Int in the list is itself the view type, so markers need no separate mapping.
        return if (items[position] is JigsawImage) VIEW_TYPE_ITEM else items[position] as Int
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                viewHolder as ThumbnailViewHolder
                val image: JigsawImage = items[position] as JigsawImage
                viewHolder.thumbnailView.setTouchAnimation(true)
                viewHolder.thumbnailView.innerView?.disableLeftTopCornersBitmap()
                viewHolder.thumbnailView.loadThumbImage(image)
                // The image is stored as the tag so the one shared onClick knows which image was
                // tapped.
                viewHolder.thumbnailView.tag = image
                // The adapter itself serves as the click listener for every thumbnail.
                viewHolder.thumbnailView.setOnClickListener(this)
            }
            VIEW_TYPE_HEADER -> {
                viewHolder as HeaderViewHolder
                // size - 1 counts images only while the list holds a single marker, i.e. after a
                // position-0 call: [HEADER, img, img, img] gives 3.
                viewHolder.textView.text = viewHolder.itemView.context.getString(2131886467, items.size - 1)
            }
            VIEW_TYPE_EMPTY -> {
                viewHolder as ImageTextViewHolder
                // The empty row gets a fixed height from a dimension resource in place of the
                // height from its layout.
                val layoutParams: ViewGroup.LayoutParams = viewHolder.itemView.layoutParams
                layoutParams.height = viewHolder.itemView.resources.getDimension(2131166102).toInt()
                viewHolder.itemView.layoutParams = layoutParams
                viewHolder.imageView.setImageResource(2131231078)
                viewHolder.titleView.setText(2131886347)
            }
        }
    }

    override fun onClick(view: View) {
        // Thumbnail cells are the only views given this listener here, so the tag holds a
        // JigsawImage.
        val image: JigsawImage = view.tag as JigsawImage
        // Resolve the hosting activity, unwrapping one ContextWrapper if needed
        val activity: Activity?
        if (view.context is Activity) {
            activity = view.context as Activity
        } else if ((view.context as ContextWrapper).baseContext is Activity) {
            activity = (view.context as ContextWrapper).baseContext as Activity
        } else {
            activity = null
        }
        ImageLauncher.tryOpenImage(activity!!, image, false, true, 4)
        if (!isFinishedList) {
            // Sent only from adapters built with isFinishedList false.
            FirebaseAnalyze.sendEvent("pic_click_me")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                return ThumbnailViewHolder(LayoutInflater.from(parent.context).inflate(2131558525, parent, false))
            }
            VIEW_TYPE_HEADER -> {
                return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(2131558516, parent, false))
            }
            VIEW_TYPE_EMPTY -> {
                return ImageTextViewHolder(LayoutInflater.from(parent.context).inflate(2131558515, parent, false))
            }
            else -> {
                // Unknown view types fall back to the same holder and layout as the empty row.
                return ImageTextViewHolder(LayoutInflater.from(parent.context).inflate(2131558515, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private class ImageTextViewHolder(viewGroup: View) : RecyclerView.ViewHolder(viewGroup) {
        val titleView: TextView = viewGroup.findViewById(2131362570)
        val imageView: ImageView = viewGroup.findViewById(2131362199)
    }

    private class HeaderViewHolder(viewGroup: View) : RecyclerView.ViewHolder(viewGroup) {
        /**
         * Uses the same view id as ImageTextViewHolder's title.
         */
        val textView: TextView = viewGroup.findViewById(2131362570)
    }

    private class ThumbnailViewHolder(viewGroup: View) : RecyclerView.ViewHolder(viewGroup) {
        val thumbnailView: ThumbnailView = viewGroup.findViewById(2131362205)
    }
}
