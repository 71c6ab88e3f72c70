/*
 * A RecyclerView adapter that lists categories in a bottom sheet and highlights the row at
 * `selectedIndex`. The category list is copied into its own ArrayList at construction. The adapter
 * is the click listener for every row, reading the row position from the view tag. A tap posts a
 * `SwitchLibraryCategoryEvent` with that position on EventBus's default bus, then dismisses the
 * dialog.
 */
package com.simple.business.library.widget

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.App
import com.simple.R
import com.simple.common.model.event.SwitchLibraryCategoryEvent
import com.simple.common.model.jigsaw.JigsawCategory

class SwitchCategoryAdapter(list: List<JigsawCategory>, private val dialog: BottomSheetDialog, private val selectedIndex: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() , View.OnClickListener {

    /**
     * Held as `Any` and cast back in `onBindViewHolder`; only JigsawCategory entries are ever
     * added.
     */
    private val categories = ArrayList<Any>()
    private val selectedColor = Color.parseColor("#7148C3")
    private val normalColor = Color.parseColor("#414357")

    init {
        categories.addAll(list)
    }

    override fun getItemViewType(position: Int): Int {
        // One view type is shared by every row.
        return 9001
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CategoryViewHolder
        val item = categories[position] as JigsawCategory
        viewHolder.label.text = item.name

        // `selectedIndex` is fixed at construction, so a value of 2 highlights the third row. Both
        // branches set colour, background and font, which keeps recycled rows from carrying over
        // the wrong style.
        if(position == selectedIndex) {
            viewHolder.label.setTextColor(selectedColor)
            viewHolder.label.setBackgroundResource(R.drawable.bg_quest_sign_item)
            viewHolder.label.typeface = ResourcesCompat.getFont(App.getInstance()!!, R.font.cipherocker)
        } else {
            viewHolder.label.setTextColor(normalColor)
            // A resource id of 0 clears the background.
            viewHolder.label.setBackgroundResource(0)
            viewHolder.label.typeface = ResourcesCompat.getFont(App.getInstance()!!, R.font.hyaline)
        }

        // The tag is reset on every bind, so a recycled view reports its current position when
        // tapped.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // This is the position recorded at bind time and sent unchanged in the event.
        val index = v.tag as Int

        EventBus.getDefault().post(SwitchLibraryCategoryEvent(index))
        dialog.dismiss()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_switch_package, parent, false))
    }

    private class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.name)
    }
}
