/*
 * Shows the daily puzzles as one flat RecyclerView list with three kinds of row: a single today
 * row, month header rows and jigsaw image rows. reloadData rebuilds dataList from DailyRepository.
 * It puts a month's images right after its header, but only while that month is expanded.
 * getItemViewType reads that order back to choose a holder. Tapping a header flips its expand flag
 * and rebuilds the list. Tapping today or an image goes through onClick, which may show an unlock
 * dialog before opening the difficulty screen.
 */
package com.simple.business.daily

import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.daily.widget.TodayImageView
import com.simple.common.ActivityNavigation
import com.simple.common.dialog.UnlockImageDialog
import com.simple.common.model.daily.DailyMonth
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import com.simple.common.widget.scale.AnimationScaleRelativeLayout
import daily.DailyRepository
import java.text.SimpleDateFormat
import java.util.Calendar

class DailyAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Row models in display order: index 0 holds the TYPE_TODAY constant as a marker, then
     * DailyMonth headers, each followed by its JigsawImage entries when expanded.
     */
    private val dataList = ArrayList<Any>()
    /**
     * Full month name pattern, used for header titles and also handed to the today view.
     */
    private val monthFormat = SimpleDateFormat("MMMM")

    /**
     * Merges fresh data into the list entry with the same id rather than replacing it, so the
     * object held in dataList stays the same instance. Only the first match is updated, and a null
     * image is ignored. The whole list is redrawn even when no id matched.
     */
    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }
        for (content in dataList) {
            if (content is JigsawImage && content.id == image.id) {
                content.copyFrom(image)
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Rebuilds all rows from scratch, so it must run again after any expand flag changes. For
     * example, two months where only the second is expanded with 3 images give 6 rows: today,
     * month1, month2, img, img, img. The !! throws if the repository returns no month list.
     */
    fun reloadData() {
        dataList.clear()
        dataList.add(TYPE_TODAY)
        for (month in DailyRepository.getAllMonth()!!) {
            dataList.add(month)
            if (month.isExpand) {
                dataList.addAll(month.jigsawImageList)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than today or month falls back to the jigsaw layout.
        return when (viewType) {
            TYPE_TODAY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_daily_today, parent, false)
                TodayViewHolder(view)
            }
            TYPE_MONTH -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_daily_month, parent, false)
                MonthViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.fragment_daily_jigsaw, parent, false)
                JigsawViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_TODAY -> {
                holder as TodayViewHolder
                val todayImage = holder.todayImage
                // The today row takes its image from the repository, not from dataList, and uses
                // the same image as the click tag that onClick reads.
                todayImage.bind(DailyRepository.getTodayImage(), monthFormat)
                holder.itemView.tag = DailyRepository.getTodayImage()
                holder.itemView.setOnClickListener(this)
            }
            TYPE_MONTH -> {
                holder as MonthViewHolder
                val month = dataList[position] as DailyMonth
                holder.titleView.text = monthFormat.format(month.time)
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = month.time
                // The count shows finished images over the days in that month, so 12 finished in a
                // 30-day month reads 12/30.
                holder.countView.text = "${month.finishedImageCount}/${calendar.getActualMaximum(Calendar.DAY_OF_MONTH)}"
                // The arrow sits at 0° when expanded and is turned -90° when collapsed.
                holder.arrowView.rotation = if (month.isExpand) 0f else -90f
                // The listener captures this row's month object; the reloadData call is what
                // inserts or removes its image rows.
                holder.itemView.setOnClickListener {
                    month.isExpand = !month.isExpand
                    // 刷新列表
                    reloadData()
                }
            }
            else -> {
                holder as JigsawViewHolder
                val jigsawImage = dataList[position] as JigsawImage
                val context = holder.itemView.context
                holder.thumbnailView.loadThumbImage(jigsawImage)
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = jigsawImage.publishTime
                // Picks the badge drawable by name from the publish day minus one, so the 1st of a
                // month maps to ic_daily_0 and the 31st to ic_daily_30. getIdentifier gives 0 when
                // no such drawable exists.
                val badgeId = context.resources.getIdentifier(
                    "ic_daily_${calendar.get(Calendar.DAY_OF_MONTH) - 1}",
                    "drawable",
                    context.packageName)
                holder.badgeView.setImageResource(badgeId)
                // onClick reads this tag back to know which image was tapped.
                holder.itemView.tag = jigsawImage
                (holder.itemView as AnimationScaleRelativeLayout).setScaleValue(0.97f)
                holder.itemView.setOnClickListener(this)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Position 0 is always today, whatever it holds; other rows are told apart by whether the
     * entry is a DailyMonth.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_TODAY
            dataList[position] is DailyMonth -> TYPE_MONTH
            else -> TYPE_JIGSAW
        }
    }

    fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * Handles taps on today and jigsaw rows, and expects the row tag to be a JigsawImage.
     */
    override fun onClick(v: View) {
        val jigsawImage = v.tag as JigsawImage

        val context = v.context
        // Accepts a context that is an Activity itself, or a ContextWrapper one level around one.
        // Otherwise the !! throws, and if the context is not a ContextWrapper at all, the cast
        // throws first.
        val activity = (if (context is Activity) {
            context
        } else if ((context as ContextWrapper).baseContext is Activity) {
            (context as ContextWrapper).baseContext as Activity
        } else {
            null
        })!!

        // A locked image reaches the difficulty screen only through the dialog callback. That
        // callback first redraws the list so the new lock state shows.
        if (jigsawImage.isNeedUnlock) {
            // 需要解锁图片
            UnlockImageDialog(activity, jigsawImage) {
                notifyDataSetChanged()
                ActivityNavigation.startDifficultyActivity(activity, jigsawImage)
            }
                .show()
        } else {
            ActivityNavigation.startDifficultyActivity(activity, jigsawImage)
        }
    }

    private class TodayViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val todayImage = view.findViewById<TodayImageView>(R.id.today_image)
    }

    private class MonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.title)
        val countView = view.findViewById<TextView>(R.id.count)
        val arrowView = view.findViewById<ImageView>(R.id.arrow)
    }

    private class JigsawViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView: ThumbnailView = view.findViewById(R.id.thumb)
        val badgeView: ImageView = view.findViewById(R.id.badge)
    }

    /**
     * View type codes; the values only need to differ from each other.
     */
    companion object {
        const val TYPE_JIGSAW = 9001
        const val TYPE_TODAY = 9002
        const val TYPE_MONTH = 9003
    }

}
