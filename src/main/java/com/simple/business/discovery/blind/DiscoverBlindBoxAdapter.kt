/*
 * Shows JigsawCollection items as thumbnail cards and opens a collection when its card is tapped.
 * setCollections replaces the whole list and refreshes everything. onBindViewHolder loads each
 * thumbnail with a tinted placeholder and stores the collection in the item view's tag. The
 * adapter is the single click listener: it reads that tag back in onClick and starts the blind box
 * screen through SecondActivity.
 */
package com.simple.business.discovery.blind

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.ui.SecondActivity
import com.simple.common.widget.scale.AnimationScaleLinearLayout

class DiscoverBlindBoxAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private val collections = arrayListOf<JigsawCollection>()

    fun setCollections(collections: List<JigsawCollection>) {
        this.collections.clear()
        this.collections.addAll(collections)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        vh as BlindBoxViewHolder
        val blindCollection = collections[position]
        GlideApp.with(vh.itemView.context)
            .load(blindCollection.getThumbnailUrl())
            .placeholder(ColorDrawable(Color.parseColor(blindCollection.color!!).run {
                Color.argb(200, Color.red(this), Color.green(this), Color.blue(this))
            }))
            .into(vh.thumbImage)
        // The tag carries the bound collection to onClick, so a recycled view opens the collection
        // at its current position.
        vh.itemView.tag = blindCollection
        vh.itemView.setOnClickListener(this)
        (vh.itemView as AnimationScaleLinearLayout).setScaleValue(.97f)
    }

    override fun onClick(v: View) {
        val blindCollection = v.tag as JigsawCollection
        // The Activity is the view context itself or, failing that, the base context of a
        // ContextWrapper; the cast to ContextWrapper throws if the context is neither.
        val activity: Activity?
        if (v.context is Activity) {
            activity = v.context as Activity
        } else if ((v.context as ContextWrapper).baseContext is Activity) {
            activity = (v.context as ContextWrapper).baseContext as Activity
        } else {
            activity = null
        }
        SecondActivity.toBlindBoxActivity(activity!!, blindCollection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BlindBoxViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_blind_box_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return collections.size
    }

    private inner class BlindBoxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbImage: ImageView = view.findViewById(R.id.card_thumb_image)
    }
}
