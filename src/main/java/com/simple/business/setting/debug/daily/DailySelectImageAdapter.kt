/*
 * Lists the images returned by ServerImageDAO.findByDaily() and reports a tapped one to its
 * OnImageSelectListener. The list is loaded once, at construction, so it does not reflect later
 * database changes. Rows reuse the item_sic layout with the checkbox's container hidden.
 */
package com.simple.business.setting.debug.daily

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.glide.GlideApp
import config.Config

class DailySelectImageAdapter(private var listener: OnImageSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var images: ArrayList<ServerImage> = ArrayList()

    init {
        images.clear()
        images.addAll(ServerImageDAO.getInstance(App.getInstance()!!).findByDaily())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only SelectViewHolder is ever created here, so this cast holds.
        holder as SelectViewHolder
        val image = images[position]
        GlideApp.with(App.getInstance()!!).load(Config.SI + image.thumb).into(holder.image)
        (holder.checkBox.parent as View).visibility = View.GONE
        // The position tag lets the shared onClick find the tapped image.
        holder.image.tag = position
        holder.image.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sic, parent, false))
    }

    private class SelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView
        val checkBox: CheckBox

        init {
            image = view.findViewById(R.id.image)
            checkBox = view.findViewById(R.id.cb)
        }
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val image = images[position]
        // The listener decides what selecting means; DailyImgItemAdapter uses it to schedule the
        // image on a day and save it.
        listener.onImageSelected(image)
        notifyDataSetChanged()
    }

    interface OnImageSelectListener {
        fun onImageSelected(image: ServerImage)
    }
}
