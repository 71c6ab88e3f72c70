/*
 * Holds one month's jigsaw images for the daily view, along with expand state and finish counts.
 * Images at even positions are added to the repository's shared left-side id list.
 */
package com.simple.common.model.daily

import com.simple.common.model.jigsaw.JigsawImage
import repository.DailyRepository

class DailyMonth {
    var jigsawImageList: ArrayList<JigsawImage> = arrayListOf()

    var time: Long = 0
    var isExpand: Boolean = true

    var finishCount: Int = 0

    //初始化左侧哪些是图片，右侧哪些是空白
    fun generateLeftImageIdList() {
        for (position in jigsawImageList.indices) {
            // Positions 0, 2, 4 and so on go left. Ids are appended without clearing, so repeated
            // calls add them again.
            if (position % 2 == 0) {
                DailyRepository.getLeftImageIdList().add(jigsawImageList[position].id)
            }
        }
    }

    fun getFinishedImageCount(): Int {
        var finishedCount = 0
        for (jigsawImage in jigsawImageList) {
            if (jigsawImage.isFinished) {
                finishedCount++
            }
        }
        return finishedCount
    }

    fun sortImage(){
        // Sorts newest first, so a larger publishTime comes earlier.
        jigsawImageList.sortWith { image1, image2 ->
            return@sortWith image2.publishTime.compareTo(image1.publishTime)
        }
    }
}
