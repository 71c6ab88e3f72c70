/*
 * Lists one cell per day of a month, showing the image scheduled for that day or a red
 * placeholder, and lets the user fill or clear a day. monthTime is the month's start, and
 * loadImages builds images so that index i is day i counted from monthTime. Binding and click
 * handling both recompute the date as monthTime plus the position. Clicking an empty day opens
 * DailySelectImageDialog and stamps the chosen image with that day's time, while clicking a filled
 * day asks to delete it. Each change is written through ServerImageDAO and followed by a full
 * reload.
 */
package com.simple.business.setting.debug.daily

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp
import config.Config
import dialog.DailySelectImageDialog
import toast.CustomToast
import java.text.SimpleDateFormat
import java.util.Calendar

class DailyImgItemAdapter(var monthTime: Long) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Null entries mark days with no image, and the list's length is the number of days loaded for
     * the month.
     */
    private var images: ArrayList<ServerImage?> = ArrayList()

    init {
        loadImages()
    }

    fun loadImages() {
        images.clear()
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = monthTime
        // getActualMaximum gives the month's length. For a 30-day month, i runs 0..29 and each
        // day's time is monthTime plus i days.
        for (i in 0..<calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val dayCalendar = Calendar.getInstance()
            dayCalendar.timeInMillis = monthTime
            dayCalendar.add(Calendar.DAY_OF_MONTH, i)
            val list = ServerImageDAO.getInstance(App.getInstance()!!).findByDaily(dayCalendar.timeInMillis)
            // More than one image for one day is treated as an error: a toast is shown and loading
            // stops at that day.
            if (list.size > 1) {
                CustomToast.show(App.getInstance()!!, "未知错误，请联系开发", Toast.LENGTH_SHORT)
                return
            } else if (list.size == 1) {
                images.add(list[0])
            } else {
                images.add(null)
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dayHolder = holder as DayViewHolder

        val image = images[position]
        // Days with no image get a solid red placeholder.
        if (image == null)
            dayHolder.image.setImageDrawable(ColorDrawable(Color.RED))
        else
            GlideApp.with(App.getInstance()!!).load(Config.SI + image.thumb).into(dayHolder.image)

        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = monthTime
        calendar.add(Calendar.DAY_OF_MONTH, position)
        dayHolder.dayText.text = SimpleDateFormat("MM-dd").format(calendar.timeInMillis)

        // The position is kept in the view's tag so the shared onClick can tell which day was
        // tapped.
        dayHolder.image.tag = position
        dayHolder.image.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val image = images[position]
        // Finds the Activity behind the view's context by unwrapping at most one ContextWrapper
        // level, because the dialogs need an Activity. If none is found, the !! throws.
        val host: Activity = (if (v.context is Activity)
            v.context as Activity
        else if ((v.context as ContextWrapper).baseContext is Activity)
            (v.context as ContextWrapper).baseContext as Activity
        else
            null)!!
        if (image == null) {
            DailySelectImageDialog(host, object : DailySelectImageAdapter.OnImageSelectListener {
                override fun onImageSelected(image: ServerImage) {
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.timeInMillis = monthTime
                    calendar.add(Calendar.DAY_OF_MONTH, position)
                    // The chosen image is given this day's start time (monthTime plus position
                    // days) and saved, then the whole month is reloaded from the database.
                    image.publishTime = calendar.timeInMillis
                    ServerImageDAO.getInstance(host).doCreateOrUpdate(image)
                    loadImages()
                }

            }).show()
        } else {
            MaterialDialog.Builder(host).theme(Theme.LIGHT).content("你确定要删除吗？").positiveText("确定").negativeText("取消").onPositive(object : MaterialDialog.SingleButtonCallback {

                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // Deletes the image through the DAO and then rebuilds the list from the
                    // database.
                    ServerImageDAO.getInstance(host).delete(image)
                    loadImages()
                }

            }).title("删除").cancelable(true).show()
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_daily_img, parent, false))
    }

    private class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView
        val dayText: TextView

        init {
            image = view.findViewById(R.id.image)
            dayText = view.findViewById(R.id.dayTV)
        }
    }
}
