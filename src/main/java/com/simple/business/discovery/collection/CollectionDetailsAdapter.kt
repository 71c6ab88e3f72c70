/*
 * Lists a collection's images as thumbnails, marks the locked ones, and opens an image when its
 * thumbnail is tapped. setCollection stores the collection id and images, then derives the lock
 * state from BuyCollectionCache through setVideoEnabled, which sets the video flag on each image
 * after the first. onBindViewHolder draws the centre lock from that flag. onClick opens the first
 * image directly, opens the others only when the collection is in BuyCollectionCache, and
 * otherwise shows a toast.
 */
package com.simple.business.discovery.collection

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.jigsaw.launch.ImageLauncher
import app.actions.CountToast
import com.simple.App
import com.simple.R
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView

class CollectionDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private val images = arrayListOf<JigsawImage>()
    private var collectionId: String? = null

    /**
     * Data is copied into the existing list entry rather than replacing it. An id that matches
     * nothing changes no entry but still triggers a full refresh.
     */
    fun updateImage(image: JigsawImage?) {
        image ?: return
        for (item in images) {
            if (item.id == image.id) {
                item.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    fun setCollection(collection: JigsawCollection, images: List<JigsawImage>) {
        this.collectionId = collection.id
        // Alpha is forced to 200 while the collection's RGB channels are kept.
        val color = Color.parseColor(collection.getBgColor()).run {
            Color.argb(200, Color.red(this), Color.green(this), Color.blue(this))
        }

        val radius = App.getContext()!!.resources.getDimension(R.dimen.thumbnail_corner_radius)
        val outerR = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val rect = RectF(0f, 0f, 0f, 0f)
        val innerR = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        val drawable = ShapeDrawable(RoundRectShape(outerR, rect, innerR))
        drawable.paint.color = color
        drawable.paint.style = Paint.Style.FILL

        this.images.clear()
        this.images.addAll(images)
        // A collection missing from BuyCollectionCache gets video = true on every image after the
        // first, and onBindViewHolder turns that into a centre lock.
        val videoEnable = !BuyCollectionCache.containsCollection(collection.id)
        setVideoEnabled(videoEnable)
    }

    // The first image is always free; the others are locked unless the collection was bought.
    fun setVideoEnabled(enabled: Boolean) {
        val size = images.size
        for (i in 0 until size) {
            // Index 0 keeps whatever flag it already had, and an empty or one-item list changes no
            // flags.
            if (i == 0) continue
            images[i].video = enabled
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        vh as ThumbnailViewHolder
        val image = images[position]

        // Every field is rebound on each call because holders are recycled: the lock follows
        // image.video and the tag follows the current image.
        vh.thumbnailView.setTouchAnimation(true)
        vh.thumbnailView.innerView?.setDrawCenterLock(image.video)
        vh.thumbnailView.innerView?.disableRightBottomCornersBitmap()
        vh.thumbnailView.loadThumbImage(image)

        vh.thumbnailView.tag = image
        vh.thumbnailView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        collectionId ?: return
        v ?: return
        val image = v.tag as JigsawImage
        val activity: Activity?
        if (v.context is Activity) {
            activity = v.context as Activity
        } else if ((v.context as ContextWrapper).baseContext is Activity) {
            activity = (v.context as ContextWrapper).baseContext as Activity
        } else {
            activity = null
        }

        // This check runs before the purchase test, so the first image opens even in an unbought
        // collection; only this path passes true.
        if (image.id == images[0].id) {
            ImageLauncher.tryOpenImage(activity!!, image, true)
            return
        }

        // Purchase is read from the cache at tap time, not from the video flags, so a purchase
        // recorded after binding counts on the next tap.
        if (BuyCollectionCache.containsCollection(collectionId!!)) {
            ImageLauncher.tryOpenImage(activity!!, image)
        } else {
            val app = App.instance!!
            // Instead of opening the image, the cant_open_image string is shown through
            // CountToast.
            CountToast.showToast(app, app.getString(R.string.cant_open_image), 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThumbnailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_collection_details_thumbnail_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return images.size
    }

    private class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView: ThumbnailView = view.findViewById(R.id.card_thumb_image)
    }
}
