package com.simple.business.discovery.blind

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.s_2
import com.bumptech.glide.request.h_2

class ThumbnailLoadListener internal constructor(
    private val viewHolder: BlindBoxDetailsAdapter.BlindBoxViewHolder
) : h_2<Drawable> {

    /**
     * Removes the tinted placeholder that onBindViewHolder put in thumbnailView.
     */
    override fun e(resource: Drawable?) {
        viewHolder.thumbnailView.setImageDrawable(null)
    }

    /**
     * Empty, so the tinted placeholder stays visible.
     */
    override fun a(paramGlideException: s_2?) {}
}
