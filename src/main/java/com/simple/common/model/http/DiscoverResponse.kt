/*
 * Response for the discover screen, carrying daily images, collections and a blind list. Its two
 * methods only rewrite dailyList and leave the other two lists untouched. removeNotSupportStyle
 * filters the daily images by type. tryLoadLocalData merges saved local state into each daily
 * image by id.
 */
package com.simple.common.model.http

import android.text.format.DateUtils
import com.simple.App
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage

class DiscoverResponse(var dailyList: MutableList<JigsawImage>,
                       var collectionList: MutableList<JigsawCollection>,
                       var blindList: MutableList<JigsawCollection>) {

    /**
     * Keeps only TYPE_NORMAL images. It assigns a new list, so anyone still holding the old
     * dailyList reference keeps the unfiltered items.
     */
    fun removeNotSupportStyle() {
        val search = intArrayOf(JigsawImage.TYPE_NORMAL)
        val tempList = ArrayList<JigsawImage>()
        dailyList.filterTo(tempList) { it.type in search }
        dailyList = tempList
    }

    /**
     * Looks up each daily image by id in the local database and builds a fresh list in the same
     * order. If the app instance or DAO is null, the safe calls yield null and the image is
     * handled as if it had no local record.
     */
    fun tryLoadLocalData() {
        val tempList = ArrayList<JigsawImage>()
        dailyList.forEach { jigsawImage ->
            //   exist record
            val localData = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.findById(jigsawImage.id)
            if (localData != null) {
                jigsawImage.copyFrom(localData)
            } else {
                // With no local record, video becomes true unless publishTime falls on today's
                // date.
                jigsawImage.video = !DateUtils.isToday(jigsawImage.publishTime)
            }
            tempList.add(jigsawImage)
        }
        dailyList = tempList
    }
}
