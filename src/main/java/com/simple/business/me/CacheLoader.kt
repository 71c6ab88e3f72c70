/*
 * Rebuilds JigsawCache's in-memory lists from the database, running as the map step of
 * JigsawCache.load on an io thread. It refills favorites, then reads getAllForMe, sorts the images
 * with JigsawImageTimeComparator and splits them into finished and unfinished lists by
 * isMergeFinish. The unfinished list is then handed to WaitUpdateList, and the Boolean result goes
 * to CacheSubscriber on the main thread.
 */
package com.simple.business.me

import com.simple.App
import com.simple.common.db.JigsawDao
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage
import io.reactivex.rxjava3.functions.Function
import app.edit.actions.WaitUpdateList

object CacheLoader : Function<String, Boolean> {
    override fun apply(s: String): Boolean {
        // A failure here is only printed, so the image lists below still load and the result can
        // be true with favorites left empty.
        try {
            JigsawCache.favorites.clear()
            val list: ArrayList<FavoriteImage> = JigsawCache.favorites
            val jigsawDao: JigsawDao? = JigsawDatabase.getInstance(App.getInstance())!!.jigsawDao
            list.addAll(jigsawDao!!.getAllForFavorite())
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        // Any exception in this block makes the result false, and the cache lists keep whatever
        // state they had reached.
        return try {
            val images = ArrayList<JigsawImage>()
            val jigsawDao: JigsawDao? = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao
            val allForMe: List<JigsawImage> = jigsawDao!!.getAllForMe()
            val size: Int = allForMe.size
            var i = 0
            while (i < size) {
                images.add(allForMe[i])
                i++
            }
            // Sorting happens before the split, so both lists keep the comparator's order.
            images.sortWith(FunctionComparator(JigsawImageTimeComparator))
            // Split the sorted images into finished and unfinished lists
            JigsawCache.unfinishedImages.clear()
            JigsawCache.finishedImages.clear()
            for (image in images) {
                if (image.isMergeFinish()) {
                    JigsawCache.finishedImages.add(image)
                } else {
                    JigsawCache.unfinishedImages.add(image)
                }
            }
            WaitUpdateList.addPendingImages(JigsawCache.unfinishedImages)
            true
        } catch (e2: Exception) {
            false
        }
    }
}
