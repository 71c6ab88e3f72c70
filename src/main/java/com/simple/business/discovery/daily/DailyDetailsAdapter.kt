/*
 * Adapts a flat list for a RecyclerView, where String entries become month header rows and
 * JigsawImage entries become day cells. setItems replaces the whole list, and updateImage patches
 * one image in place. Both refresh every row. Binding a day cell loads its thumbnail, shows the
 * day of month from publishTime, and stores the image in the view's tag. The adapter's shared
 * click handler reads that tag back and opens the image from the hosting Activity.
 */
package com.simple.business.discovery.daily

import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.discovery.daily.widget.DailyNumberView
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import com.simple.common.widget.scale.AnimationScaleRelativeLayout
import java.util.ArrayList
import java.util.Calendar
import app.jigsaw.launch.ImageLauncher

/**
 * Mixed list: String items are month headers and JigsawImage items are day cells.
 */
class DailyDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * DailyDetailsFragment's span lookup relies on these values: VIEW_TYPE_DAY takes one column
     * and any other type takes a full row.
     */
    companion object {
        const val VIEW_TYPE_MONTH = 9003
        const val VIEW_TYPE_DAY = 9001
    }

    private val items = ArrayList<Any>()

    /**
     * Copies new data into the first item with the same id, keeping the list instance unchanged.
     * The whole list is refreshed even when no item matched.
     */
    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }
        for (item in items) {
            if (item is JigsawImage && item.id == image.id) {
                item.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    fun setItems(data: List<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Anything not a String counts as a day cell, and onBindViewHolder then casts it to
        // JigsawImage. The list may therefore hold only those two types.
        return if (items[position] is String) {
            VIEW_TYPE_MONTH
        } else {
            VIEW_TYPE_DAY
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_MONTH) {
            return TextViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_daily_year,
                    parent,
                    false
                )
            )
        }

        return ImageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_daily_image,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_MONTH) {
            val textViewHolder = holder as TextViewHolder
            textViewHolder.label.text = items[position].toString()

        } else {
            val imageViewHolder = holder as ImageViewHolder
            val image = items[position] as JigsawImage
            imageViewHolder.thumbnail.loadThumbImage(image)
            imageViewHolder.thumbnail.setMaskVisibleForDailyImage(image)

            // Uses the device's default time zone. For example, a publishTime just after local
            // midnight on the 5th shows 5.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = image.publishTime
            imageViewHolder.dayNumber.setNumber(calendar.get(Calendar.DAY_OF_MONTH))

            // The tag is how onClick recovers which image was tapped, since one listener serves
            // every cell.
            imageViewHolder.itemView.tag = image
            (imageViewHolder.itemView as AnimationScaleRelativeLayout).setScaleValue(0.97f)
            imageViewHolder.itemView.setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        val image = v.tag as JigsawImage
        // Unwraps at most one ContextWrapper layer to reach the Activity.
        val activity = if (v.context is Activity) {
            v.context as Activity
        } else if ((v.context as ContextWrapper).baseContext is Activity) {
            (v.context as ContextWrapper).baseContext as Activity
        } else {
            null
        }
        // The analytics event is sent only when tryOpenImage reports that the image was opened.
        if (ImageLauncher.tryOpenImage(activity!!, image)) {
            FirebaseAnalyze.sendEvent("pic_click_daily")
        }
    }

    private class TextViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.label)
    }

    private class ImageViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val thumbnail: ThumbnailView = itemView.findViewById(R.id.thumbnail)
        val dayNumber: DailyNumberView = itemView.findViewById(R.id.day_number)
    }
}
