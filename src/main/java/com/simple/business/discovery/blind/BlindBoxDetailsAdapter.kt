/*
 * Shows one collection's blind-box images in a grid where each cell is a card with a front and a
 * back. setCollection fills the list and the colored overlay, and onBindViewHolder then picks each
 * card's face from the collection's opened-image ids. A click flips a closed card, either right
 * away or after the video sheet's runnable. updateImage patches one entry in place after outside
 * changes.
 */
package com.simple.business.discovery.blind

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.jigsaw.launch.ImageLauncher
import app.ui.dialog.WatchVideoSheet
import com.simple.R
import com.simple.business.discovery.collection.CollectionRepository
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.FlipRelativeLayout
import com.simple.common.widget.scale.AnimationScaleRelativeLayout

class BlindBoxDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the images shown, in collection order. Only setCollection fills it, so the count is
     * zero until a collection is set.
     */
    private val images: MutableList<JigsawImage> = ArrayList()
    /**
     * Always set before any row is bound, since the list is empty until then; the `!!` uses below
     * rely on this.
     */
    private var collection: JigsawCollection? = null
    private var placeholderDrawable: ColorDrawable? = null

    /**
     * Copies the new data into the first entry with the same id and refreshes every row. Null
     * input is ignored, and with no match the rows still refresh with unchanged data.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }
        for (jigsawImage in images) {
            if (jigsawImage.id == image.id) {
                jigsawImage.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCollection(collection: JigsawCollection) {
        this.collection = collection
        // Semi-transparent overlay in the collection's color
        val baseColor = Color.parseColor(collection.color)
        // Keeps the collection's RGB with alpha 200 of 255, so the overlay is about 78% opaque;
        // "#FF8800" gives 0xC8FF8800. parseColor throws on a color string it cannot parse.
        val argb = Color.argb(200, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))
        placeholderDrawable = ColorDrawable(
            argb
        )
        // Replaces, not merges: old images are dropped, and null collection images leave the list
        // empty.
        images.clear()
        if (collection.images != null) {
            images.addAll(collection.images!!)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BlindBoxViewHolder
        val jigsawImage = images[position]
        (viewHolder.itemView as AnimationScaleRelativeLayout).setScaleValue(0.97f)
        // Holders are recycled, so every bind starts from the front face before choosing a side.
        viewHolder.flipLayout.resetToFront()
        // Already opened: the card shows its back at once with the thumbnail, and no flip
        // animation plays.
        if (collection!!.containsImageIdForBlindBox(jigsawImage.id)) {
            viewHolder.flipLayout.flipToBackNoAnimation()
            viewHolder.backImage.setImage(jigsawImage)
            GlideApp.with(viewHolder.itemView.context)
                .load(jigsawImage.thumbnail)
                .placeholder(R.drawable.ic_night_vision_24px)
                .into(viewHolder.backImage)
        } else {
            viewHolder.backImage.setImage(null)
            // Closed: the colored overlay covers the cover image until ThumbnailLoadListener
            // clears it once the cover is ready.
            viewHolder.thumbnailView.setImageDrawable(placeholderDrawable)
            GlideApp.with(viewHolder.itemView.context)
                .load(jigsawImage.cover)
                .listener(ThumbnailLoadListener(viewHolder))
                .into(viewHolder.frontImage)
        }
        // Each bind replaces the click listener, so it always acts on this position's image and
        // holder.
        viewHolder.itemView.tag = jigsawImage
        viewHolder.itemView.setOnClickListener { view ->
            if (collection!!.containsImageIdForBlindBox(jigsawImage.id)) {
                val activity =
                    if (view.context is Activity) view.context as Activity else (view.context as ContextWrapper).baseContext as? Activity
                ImageLauncher.tryOpenImage(activity!!, jigsawImage)
                return@setOnClickListener
            }
            // While this check is false, flipping waits for the video sheet to run the runnable.
            // Otherwise the card flips at once, with the same record-flip-load steps.
            if (!collection!!.isAllFinishForFlipImage()) {
                val activity =
                    if (view.context is Activity) view.context as Activity else (view.context as ContextWrapper).baseContext as? Activity
                val runnable = Runnable {
                    CollectionRepository.addBlindBoxImage(
                        jigsawImage.id, collection!!
                    )
                    viewHolder.flipLayout.flipToBack()
                    GlideApp.with(viewHolder.itemView.context)
                        .load(jigsawImage.thumbnail)
                        .placeholder(R.drawable.ic_night_vision_24px)
                        .into(viewHolder.backImage)
                }
                WatchVideoSheet(activity!!, runnable).show()
                return@setOnClickListener
            }
            CollectionRepository.addBlindBoxImage(jigsawImage.id, collection!!)
            viewHolder.flipLayout.flipToBack()
            GlideApp.with(viewHolder.itemView.context)
                .load(jigsawImage.thumbnail)
                .placeholder(R.drawable.ic_night_vision_24px)
                .into(viewHolder.backImage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.librarys_item_blind_box, parent, false)
        return BlindBoxViewHolder(root)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Front and back are the two faces inside flipLayout. thumbnailView carries the overlay shown
     * over the front.
     */
    internal class BlindBoxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val frontImage: BlindBoxImageView = itemView.findViewById(R.id.frontImage)
        val backImage: BlindBoxImageView = itemView.findViewById(R.id.backImage)
        val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnailView)
        val flipLayout: FlipRelativeLayout = itemView.findViewById(R.id.flipLayout)
    }
}
