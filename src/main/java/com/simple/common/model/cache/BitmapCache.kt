/*
 * Keeps decoded drawable resources in memory, keyed only by resource id, so repeated lookups reuse
 * one Bitmap. Both getters read and write the same map, so a bitmap stored by one overload is
 * returned unchanged by the other. clear drops every entry.
 */
package com.simple.common.model.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapCache {

    private val cache = hashMapOf<Int, Bitmap?>()

    fun getBitmapByResId(context: Context, resId: Int): Bitmap? {
        // A null entry counts as missing, so a resource that decoded to null is decoded again on
        // the next call.
        var result = cache[resId]
        if (result == null) {
            result = BitmapFactory.decodeResource(context.resources, resId)
            cache[resId] = result
        }
        return result
    }

    fun getBitmapByResId(context: Context, resId: Int, width: Int): Bitmap? {
        var result = cache[resId]
        if (result == null) {
            val source = BitmapFactory.decodeResource(context.resources, resId)
            val sourceWidth = source.width
            val sourceHeight = source.height
            // Keeps the aspect ratio: a 400x300 source asked for width 200 gives scale 0.5 and a
            // 200x150 result.
            val scale = width * 1F / sourceWidth
            val scaledWidth = (sourceWidth * scale).toInt()
            val scaledHeight = (sourceHeight * scale).toInt()
            result = if (source.isRecycled) {
                null
            } else {
                try {
                    Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
                } catch (e: OutOfMemoryError) {
                    // On out-of-memory it asks the VM to collect and finalize, then tries once
                    // more; a second failure propagates.
                    System.gc()
                    Runtime.getRuntime().runFinalization()
                    System.gc()
                    Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
                }
            }
            cache[resId] = result
        }
        return result
    }

    fun clear() {
        cache.clear()
    }
}
