/*
 * Orders Jigsaw images by last-modified time, newest first, for use as a sort comparator.
 */
package com.simple.business.me

import com.simple.common.model.jigsaw.JigsawImage

/**
 * 根据Jigsaw图片最后更新时间排序
 */
internal object JigsawImageTimeComparator : (JigsawImage, JigsawImage) -> Int {

    override fun invoke(o1: JigsawImage, o2: JigsawImage): Int {
        val t1 = o1.lastModifiedTime
        val t2 = o2.lastModifiedTime
        // A later t1 returns -1 and sorts first: times 500 and 300 give -1, while equal times give
        // 0.
        return if (t2 < t1) {
            -1
        } else if (t2 == t1) {
            0
        } else {
            1
        }
    }

}
