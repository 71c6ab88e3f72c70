/*
 * Supplies pages to a youth Banner carousel from a list of BannerItem. BannerItem.type picks the
 * page: 0 is the daily image drawn by TodayImageView, 1 is a category with picture and name, and
 * any other value is a plain picture. getItemViewType turns the banner's looping position into a
 * real index with getRealPosition, so the holder created for a page matches its item's type. Each
 * bound page stores its position in the view tag and uses the adapter as its click listener.
 * onClick finds the hosting Activity and opens the difficulty screen for type 0 or category
 * details for type 1.
 */
package com.simple.business.library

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
import com.simple.business.daily.widget.TodayImageView
import com.simple.common.ActivityNavigation
import com.simple.common.model.banner.BannerItem
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawImageCategory
import com.simple.common.ui.SecondActivity
import com.youth.banner.adapter.BannerAdapter
import java.text.SimpleDateFormat

class JigsawBannerAdapter(data: List<BannerItem>) :
    BannerAdapter<BannerItem, RecyclerView.ViewHolder>(data), View.OnClickListener {

    private val items = data
    /**
     * The pattern gives the full month name in the default locale; the format is handed to
     * TodayImageView.bind for the daily page.
     */
    private val monthFormat = SimpleDateFormat("MMMM")

    /**
     * viewType is the BannerItem.type returned by getItemViewType; unknown types fall back to the
     * plain image layout.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = TodayImageHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_library_daily, parent, false)
                )
                view
            }

            1 -> {
                val view = CategoryHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner_category, parent, false)
                )
                view
            }

            else -> {
                ImageHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner_image, parent, false)
                )
            }
        }
    }

    override fun onBindView(holder: RecyclerView.ViewHolder?, data: BannerItem, position: Int, count: Int) {

        when (data.type) {
            0 -> {
                val todayImageHolder = holder as TodayImageHolder
                val todayImage = data.data as JigsawImage
                todayImageHolder.todayImageView.bind(todayImage, monthFormat)
                todayImageHolder.itemView.tag = position
                todayImageHolder.itemView.setOnClickListener(this)
            }

            1 -> {
                val categoryHolder = holder as CategoryHolder
                // The category page's placeholder is the item's own color at full opacity, so
                // data.color must be present and parseable by Color.parseColor.
                GlideApp.with(categoryHolder.itemView.context)
                    .load(data.image)
                    .placeholder(ColorDrawable(Color.parseColor(data.color!!)))
                    .into(categoryHolder.imageView)
                categoryHolder.titleView.text = (data.data as JigsawImageCategory).name.toString()
                categoryHolder.itemView.tag = position
                categoryHolder.itemView.setOnClickListener(this)
            }

            else -> {
                val imageHolder = holder as ImageHolder
                val request = GlideApp.with(imageHolder.itemView.context)
                    .load(data.image)
                // The plain-image placeholder keeps the item color's red, green and blue but sets
                // alpha to 128; a color of red 255, green 51, blue 102 becomes argb(128, 255, 51,
                // 102).
                val color = Color.parseColor(data.color!!)
                request
                    .placeholder(ColorDrawable(Color.argb(128, Color.red(color),
                        Color.green(color),
                        Color.blue(color))))
                    .into(imageHolder.imageView)
                imageHolder.itemView.tag = position
                imageHolder.itemView.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val activity: Activity?

        if (v.context is Activity) {
            activity = v.context as Activity
        } else {
            // When the view's context is a wrapper, one level is unwrapped; if that is not an
            // Activity either, the click is ignored.
            activity = (v.context as ContextWrapper).baseContext as? Activity
        }
        if (activity == null) {
            return
        }

        // The position comes from the tag written in onBindView.
        val bannerItem = items.get(position)

        // Plain image pages (any type other than 0 or 1) have no click action.
        when (bannerItem.type) {
            0 -> {
                val todayJigsawImage = bannerItem.data as JigsawImage
                ActivityNavigation.startDifficultyActivity(activity, todayJigsawImage)
            }
            1 -> {
                val category = bannerItem.data as JigsawImageCategory
                SecondActivity.toCategoryDetailsActivity(activity, category)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Maps the looping page position back to an index into items before reading its type.
        return items.get(getRealPosition(position)).type
    }

    private class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
    }

    private class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val titleView: TextView = itemView.findViewById(R.id.titleTv)
    }

    private class TodayImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val todayImageView = itemView.findViewById<TodayImageView>(R.id.today_image)
    }
}
