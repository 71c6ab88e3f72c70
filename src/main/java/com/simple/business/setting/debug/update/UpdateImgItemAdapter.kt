/*
 * Lists each day of the month that starts at the given timestamp. Each row shows its date and a
 * nested four-column grid of that day's images from UpdateImgDayItemAdapter. A new nested adapter
 * is built on every bind, so a row's grid reloads from the database each time it is bound. The
 * row's sort button passes that adapter to SortButtonClickListener, and tapping the date opens a
 * SortDialog for that day.
 */
package com.simple.business.setting.debug.update

import android.app.Activity
import android.content.ContextWrapper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import updatedialog.SortButtonClickListener
import updatedialog.SortDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class UpdateImgItemAdapter(time: Long): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var time = time
    private val days = ArrayList<Long>()

    init {
        populateDays()
    }

    fun populateDays() {
        days.clear()
        val cal = Calendar.getInstance().apply {
            timeInMillis = time
        }
        // Adds one timestamp per day of the month, time plus i days; with time at midnight on
        // February 1st of a leap year, getActualMaximum gives 29 and the last entry is the 29th.
        repeat(cal.getActualMaximum(Calendar.DATE)) {
            days.add(Calendar.getInstance().apply {
                timeInMillis = time
            }.apply {
                add(Calendar.DATE, it)
            }.timeInMillis)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val dayTimestamp = days[position]
        // The label is the month-day date followed by a green word meaning "added".
        holder.dayText.text = Html.fromHtml("${SimpleDateFormat("MM-dd").format(dayTimestamp)}，" +
                "<font color='green'> 新增 </font>")
        holder.recyclerView.layoutManager = GridLayoutManager(holder.recyclerView.context, 4, RecyclerView.VERTICAL, false)
        // Built the same way as days[position], so the nested grid and the label refer to the same
        // day.
        val dayCal = Calendar.getInstance().apply {
            timeInMillis = time
        }.apply {
            add(Calendar.DATE, position)
        }
        val adapter = UpdateImgDayItemAdapter(dayCal.timeInMillis)
        holder.recyclerView.adapter = adapter
        holder.sortButton.setOnClickListener(SortButtonClickListener(adapter, this, 0))
        // dayCal is captured on each bind, so the dialog opens for the day this row was last bound
        // to.
        holder.dayText.setOnClickListener {
            showSortDialog(dayCal, this, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_update_img, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    private class ItemViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val dayText: TextView = itemView.findViewById(R.id.dayTV)
        val sortButton: Button = itemView.findViewById(R.id.sortBtn)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    }

    companion object {
        fun showSortDialog(dayCal: Calendar, adapter: UpdateImgItemAdapter, view: View) {
            // Finds the Activity the same way as UpdateImgDayItemAdapter.onClick and throws the
            // same way if there is none.
            val activity = when {
                view.context is Activity -> view.context as Activity
                (view.context as ContextWrapper).baseContext is Activity -> (view.context as ContextWrapper).baseContext as Activity
                else -> null
            }!!
            SortDialog(activity, SortDialogCallback(dayCal, adapter)).show()
        }
    }
}
