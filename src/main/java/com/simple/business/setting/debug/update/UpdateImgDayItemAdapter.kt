/*
 * Lists the images that findByPublishForLib returns for one timestamp as thumbnails, with a lock
 * icon on video images and the image's categories shown one per line. Tapping a thumbnail opens a
 * dialog offering a video lock/unlock action and a delete action, which ImageActionCallback
 * handles; that callback is given the image, the activity and this adapter. reload queries and
 * sorts the list again, and getImages returns the live list rather than a copy.
 */
package com.simple.business.setting.debug.update

import android.app.Activity
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp
import config.ImageUrl
import updatedialog.ImageActionCallback
import updatedialog.ServerImageComparator

class UpdateImgDayItemAdapter(time: Long): RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var time = time
    private val images = ArrayList<ServerImage>()

    init {
        reload()
    }

    fun reload() {
        images.clear()
        images.addAll(ServerImageDAO.getInstance(App.instance!!).findByPublishForLib(time))
        // Sorting after each load keeps positions stable between reloads, as long as the data is
        // unchanged.
        images.sortWith(ServerImageComparator)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DayItemViewHolder
        val image = images[position]
        GlideApp.with(App.instance!!)
            .load("${ImageUrl.PREFIX}${image.thumb}")
            .into(holder.image)
        holder.lockIcon.visibility = if (image.video) View.VISIBLE else View.GONE
        // A null category list throws here.
        val categories = image.category!!
        // Joins the categories with commas and then turns every comma into a newline, so [a, b]
        // shows as two lines; a comma inside a category name also becomes a line break.
        holder.categoryText.text = if (categories.isNotEmpty()) {
            StringBuilder().apply {
                categories.forEachIndexed { i, category ->
                    append(category)
                    if (i < categories.size -1) {
                        append(",")
                    }
                }
            }.toString()
        } else {
            ""
        }.replace(",", "\n")
        holder.image.tag = position
        holder.image.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val image = images[position]
        // Uses the view's context if it is an Activity, otherwise the base context of a wrapper;
        // if neither is an Activity the !! throws, and a context that is not a ContextWrapper
        // fails at the cast.
        val activity = when {
            v.context is Activity -> v.context as Activity
            (v.context as ContextWrapper).baseContext is Activity -> (v.context as ContextWrapper).baseContext as Activity
            else -> null
        }!!
        MaterialDialog.Builder(activity).apply {
            theme(Theme.LIGHT)
            items("视频 - 加锁/解锁", "删除")
            // The callback gets this adapter, so it can refresh the grid after acting on the
            // image.
            itemsCallback(ImageActionCallback(image, activity, this@UpdateImgDayItemAdapter))
            title("选择操作")
            autoDismiss(true)
        }.build().show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_update_day_img, parent, false)
        return DayItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    fun getImages(): ArrayList<ServerImage> {
        return images
    }

    private class DayItemViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val lockIcon: ImageView = itemView.findViewById(R.id.lockIV)
        val categoryText: TextView = itemView.findViewById(R.id.categoryTV)
    }
}
