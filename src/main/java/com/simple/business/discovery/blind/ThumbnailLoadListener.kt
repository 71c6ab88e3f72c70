/*
 * Clears the colored placeholder over a blind-box card once its cover drawable is ready, leaving
 * it in place if the load fails.
 */
package com.simple.business.discovery.blind

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ThumbnailLoadListener internal constructor(
    private val viewHolder: BlindBoxDetailsAdapter.BlindBoxViewHolder
) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        viewHolder.thumbnailView.setImageDrawable(null)
        // False lets Glide go on to set the drawable into the target as usual.
        return false
    }

    /**
     * False leaves failure handling to Glide, and the overlay stays visible.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false
}
