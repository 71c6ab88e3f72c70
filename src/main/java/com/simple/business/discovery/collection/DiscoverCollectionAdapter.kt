/*
 * Lists collections as cards in a RecyclerView. Each card shows the cover over a tinted
 * placeholder, the title, and either a progress count or the total with a lock badge. A tap opens
 * the details screen. setCollections replaces the whole list, and refreshImage redraws the first
 * card whose collection contains a changed image.
 */
package com.simple.business.discovery.collection

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.ui.SecondActivity
import com.simple.common.widget.scale.AnimationScaleLinearLayout

class DiscoverCollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private val items = ArrayList<JigsawCollection>()


    /**
     * Only the first collection containing the image is redrawn, and a null image changes nothing.
     */
    fun refreshImage(image: JigsawImage?) {
        if (image == null) {
            return
        }

        for (i in 0 until items.size) {
            if (items[i].contains(image)) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list
     * don't show until the next call.
     */
    fun setCollections(collections: List<JigsawCollection>) {
        items.clear()
        items.addAll(collections)

        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CollectionViewHolder
        val item = items[position]

        // 占位图使用半透明的合集颜色
        val baseColor = Color.parseColor(item.color!!)
        // The placeholder uses alpha 200 of 255: #FF8800 becomes 0xC8FF8800 while the cover loads.
        val placeholderColor = Color.argb(200, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))

        GlideApp.with(viewHolder.itemView.context)
            .load(item.getTopImageUrl())
            .placeholder(ColorDrawable(placeholderColor))
            .into(viewHolder.coverView)

        viewHolder.titleView.text = item.getTitle()

        // An unlocked collection shows its progress, such as 3/12, and hides the badge; a locked
        // one shows only the total, such as 12, and shows the badge.
        if (item.isUnlock()) {
            viewHolder.countView.text = "${item.finishCount}/${item.count}"
            viewHolder.badgeContainer.visibility = View.GONE
        } else {
            viewHolder.countView.text = item.count.toString()
            viewHolder.badgeContainer.visibility = View.VISIBLE
        }

        // The tag carries the bound item, so one shared listener can tell which card was tapped.
        viewHolder.itemView.tag = item
        viewHolder.itemView.setOnClickListener(this)
        (viewHolder.itemView as AnimationScaleLinearLayout).setScaleValue(0.97f)
    }

    /**
     * The activity is either the view's context itself or the base context of a ContextWrapper;
     * only one wrapper level is unwrapped.
     */
    override fun onClick(v: View) {
        val item = v.tag as JigsawCollection
        val activity: Activity?
        if (v.context is Activity) {
            activity = v.context as Activity
        } else {
            val contextWrapper = v.context as ContextWrapper
            activity = if (contextWrapper.baseContext is Activity) {
                contextWrapper.baseContext as Activity
            } else {
                null
            }
        }
        SecondActivity.toCollectionDetailsActivity(activity!!, item)
    }

    private class CollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)
        val countView: TextView = itemView.findViewById(R.id.image_count)
        val coverView: ImageView = itemView.findViewById(R.id.cover)
        val badgeContainer: ViewGroup = itemView.findViewById(R.id.badge_container)

    }
}
