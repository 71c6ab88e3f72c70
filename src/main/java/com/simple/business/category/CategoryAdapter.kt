/*
 * Shows image categories as cells with a thumbnail and a name, and opens a category's detail
 * screen when its thumbnail is tapped. Each bound image view carries its category in its tag. The
 * one click handler, shared by all cells, reads the category back from the clicked view, so it
 * never looks up an adapter position.
 */
package com.simple.business.category

import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.simple.App
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImageCategory
import com.simple.common.ui.SecondActivity

import android.app.Activity

/**
 * The list is kept by reference as given, so any change to it must be followed by a notify call on
 * this adapter.
 */
class CategoryAdapter(private val items: ArrayList<JigsawImageCategory>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnClickListener {

    class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.nameTV)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_category, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CategoryHolder
        val category = items[position]
        // ThumbnailLoadListener places the loaded drawable into the image view and sets the cell
        // background itself.
        GlideApp.with(App.getInstance()!!).load(category.thumbnailUrl).listener(ThumbnailLoadListener(holder)).into(holder.image)
        holder.name.text = category.name
        // onClick casts this tag back, so it must always be a JigsawImageCategory.
        holder.image.tag = category
        holder.image.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onClick(v: View) {
        val category = v.tag as JigsawImageCategory
        val context = v.context
        // The view's context may wrap the activity, so its base context is checked too
        val activity = if (context is Activity) {
            context
        } else if ((context as ContextWrapper).baseContext is Activity) {
            context.baseContext as Activity
        } else {
            null
        }
        activity!!
        SecondActivity.toCategoryDetailsActivity(activity, category)
    }

}
