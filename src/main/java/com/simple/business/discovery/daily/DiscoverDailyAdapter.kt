/*
 * Shows the daily image list in a RecyclerView, with a separate "today" cell for the first item
 * when it was published today. The constructor holds back the first image and inserts it at the
 * top one second later with a scroll, so it appears animated. Binding picks a holder by
 * getItemViewType and stores the image in the item view's tag. onClick reads that tag to open the
 * image from the hosting Activity. updateImage copies new data into the matching entry and
 * refreshes all rows.
 */
package com.simple.business.discovery.daily

import android.app.Activity
import android.content.ContextWrapper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.business.discovery.daily.widget.DailyNumberView
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import com.simple.common.widget.scale.AnimationScaleRelativeLayout
import app.jigsaw.launch.ImageLauncher.tryOpenImage
import app.json.MainThreadRunner
import java.util.Calendar

class DiscoverDailyAdapter(dailyImages: List<JigsawImage>, recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {


    /**
     * Own copy of the images, so inserts and updates here do not touch the caller's list.
     */
    private val images: MutableList<JigsawImage> = ArrayList()

    init {
        images.clear()
        try {
            // An empty list makes this index throw, and the catch below then copies the list as
            // is, with no delayed insert.
            val firstItem = dailyImages[0]
            images.addAll(dailyImages.subList(1, dailyImages.size))
            // Insert the first image with a delay so it animates in at the top
            MainThreadRunner.postDelayed({
                // Runs on the main thread after 1000 ms; index 0 then gets the today view type if
                // its publish time is today.
                images.add(0, firstItem)
                recyclerView.scrollToPosition(0)
                notifyItemInserted(0)
            }, 1000L)
        } catch (e: Exception) {
            images.addAll(dailyImages)
        }
        notifyDataSetChanged()
    }

    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }
        for (i in images.indices) {
            val item = images[i]
            // Only the first entry with a matching id is updated; the whole list is still
            // refreshed even when no id matches.
            if (item.id == image.id) {
                item.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can use the today layout (type 9002); every other row, and a first image
        // not published today, uses type 9001.
        if (position == 0) {
            try {
                val firstImage = images[position]
                if (DateUtils.isToday(firstImage.publishTime)) {
                    return 9002
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 9001
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cal = Calendar.getInstance()
        if (getItemViewType(position) == 9002) {
            val todayViewHolder = holder as TodayViewHolder
            val image = images[position]
            todayViewHolder.thumbnail.loadThumbImage(image)
            todayViewHolder.thumbnail.setMaskVisibleForDailyImage(image)

            val itemView = todayViewHolder.itemView as AnimationScaleRelativeLayout
            itemView.setScaleValue(0.97f)

            cal.setTimeInMillis(image.publishTime)
            todayViewHolder.dailyNumber.setNumber(cal.get(Calendar.DAY_OF_MONTH))

            todayViewHolder.itemView.tag = image
            todayViewHolder.itemView.setOnClickListener(this)
        } else {
            val imageHolder = holder as ImageViewHolder
            val image = images[position]
            imageHolder.thumbnail.loadThumbImage(image)
            imageHolder.thumbnail.setMaskVisibleForDailyImage(image)

            cal.setTimeInMillis(image.publishTime)
            imageHolder.dailyNumber.setNumber(cal.get(Calendar.DAY_OF_MONTH))
            // Scale and translation are set on every bind because holders are recycled; e.g. if
            // dp_2 resolves to 5 px, move is 1 px, shifting the number 1 px left and 1 px down.
            imageHolder.dailyNumber.setScaleX(0.8f)
            imageHolder.dailyNumber.setScaleY(0.8f)
            val app = App.getInstance()!!
            val move = app.getResources().getDimension(R.dimen.dp_2) * 0.2f
            imageHolder.dailyNumber.setTranslationX(-move)
            imageHolder.dailyNumber.setTranslationY(move)

            imageHolder.itemView.tag = image
            (imageHolder.itemView as AnimationScaleRelativeLayout).setScaleValue(0.97f)
            imageHolder.itemView.setOnClickListener(this)
        }
    }

    /**
     * 图片点击监听
     */
    override fun onClick(view: View) {
        // The tag set in onBindViewHolder carries the clicked image.
        val image = view.tag as JigsawImage?
        val activity: Activity?
        if (view.context is Activity) {
            activity = view.context as Activity
        } else {
            // A view inflated with a wrapped context is unwrapped one level to reach its Activity.
            val ctx = view.context as ContextWrapper
            activity = if (ctx.baseContext is Activity) ctx.baseContext as Activity else null
        }
        val launched = tryOpenImage(activity!!, image!!)
        // The click event is sent only when the image actually opened.
        if (launched) {
            FirebaseAnalyze.sendEvent("pic_click_daily")
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 9002) {
            TodayViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.view_holder_discovert_daily_thumbnail_today, viewGroup, false))
        } else {
            ImageViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.view_holder_discover_thumbnail, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    private class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ThumbnailView = itemView.findViewById(R.id.thumbnail)
        val dailyNumber: DailyNumberView = itemView.findViewById(R.id.daily_number)
    }

    private class TodayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ThumbnailView = itemView.findViewById(R.id.thumbnail)
        val dailyNumber: DailyNumberView = itemView.findViewById(R.id.daily_number)
    }
}
