/*
 * Response holding one page of images in a library category, along with a skip value. It can drop
 * unsupported image types and merge locally saved progress into each image.
 */
package com.simple.common.model.http

import com.simple.App
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.JigsawImage

class LibraryCategoryResponse(var imageList: MutableList<JigsawImage>,
                              var skip: Int) {

    /**
     * Keeps only TYPE_NORMAL images and replaces imageList with a new list.
     */
    fun removeNotSupportImage() {
        val search = intArrayOf(JigsawImage.TYPE_NORMAL)
        val tempList = ArrayList<JigsawImage>()
        imageList.filterTo(tempList) { it.type in search }
        imageList = tempList
    }

    /**
     * Mutates the images in place rather than rebuilding the list. Images with a local record copy
     * from it; the others are reset to zero progress and locked.
     */
    fun tryLoadLocalData() {
        imageList.forEach { img ->
            val localData: JigsawImage? = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.findById(img.id)
            if (localData == null) {
                img.percent = 0f
                img.isUnlock = false
            } else {
                img.copyFrom(localData)
            }
        }
    }
}
