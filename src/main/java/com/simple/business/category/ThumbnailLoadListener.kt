/*
 * Glide request listener for category cells. Given a drawable, it sets the cell's background and
 * the image itself; given an exception, it does nothing.
 */
package com.simple.business.category

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener

import com.simple.R

class ThumbnailLoadListener(private val holder: CategoryAdapter.CategoryHolder) : RequestListener<Drawable> {

    override fun a(exception: GlideException?) {

    }

    override fun i(resource: Drawable?): Boolean {
        holder.itemView.setBackgroundResource(R.drawable.img_category_background)
        holder.image.setImageDrawable(resource)
        return true
    }

}
