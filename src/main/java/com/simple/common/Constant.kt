/*
 * Holds app-wide constants in a companion object: reward amounts, storage directory names, MIME
 * types, time spans in milliseconds, and the skin key that AppSetting stores under. Two members
 * are computed on each call. One is the left content padding, read from resources. The other is
 * the jigsaw right gap, built from the largest piece size in EditImageManager and the difficulty.
 */
package com.simple.common

import com.simple.App
import com.simple.business.game.edit.EditImageManager
import com.simple.common.model.jigsaw.Difficulty

class Constant {

    companion object {

        // 内容左边距
        val contentPaddingLeft: Int
            get() = App.getInstance()!!.resources.getDimension(com.simple.R.dimen.size_24_dp).toInt()

        /**
         * The gap grows with scale and piece size and shrinks as the ratio rises; DIFFICULTY_144
         * has the smallest ratio, 2.5, and so gives the widest gap before clamping.
         */
        fun getJigsawRightGap(scale: Float, difficulty: Int): Int {
            // 其中一边的间距占当前windowWidth的分之一
            val ratio: Float
            val maxPieceSize = Math.max(
                EditImageManager.maxPieceWidth,
                EditImageManager.maxPieceHeight
            )
            ratio = when (difficulty){
                Difficulty.DIFFICULTY_36 -> 4.5f
                Difficulty.DIFFICULTY_64 -> 4f
                Difficulty.DIFFICULTY_100 -> 3f
                Difficulty.DIFFICULTY_144 -> 2.5f
                Difficulty.DIFFICULTY_225 -> 3.3f
                else -> 3.7f
            }

            // Kept within 20..100 and truncated. For example, maxPieceSize 2, scale 150 and
            // DIFFICULTY_36 give 300 / 4.5 = 66.67, which becomes 66.
            return Math.max(20f, Math.min(100f, (maxPieceSize * scale) / ratio)).toInt()
        }

        const val ASSETS_PREFIX = "file:///android_asset/"

        const val LOCAL_IMAGE_DIR_NAME = "imgJigsaw"
        const val LOCAL_IMAGE_SHARE = "share"
        const val LOCAL_DIFF_DIR_NAME = "diff"

        const val SIGN_REWARD_DIAMOND = 20
        const val WATCH_VIDEO_REWARD_DIAMOND = 10
        const val JIGSAW_UNLOCK_DIAMOND = 30
        const val NEWBIE_PACK_REWARD_DIAMOND = 100
        const val DIAMOND_BUY_VIP_COUNT = 8000

        const val DATE_FORMAT = "yyyy-MM-dd"
        const val KEY_CURRENT_SKIN = "KEY_CURRENT_SKIN"

        const val MIME_IMAGE_PNG = "image/png"
        const val MIME_IMAGE_JPG = "image/jpeg"
        const val MIME_VIDEO_MP4 = "video/mp4"
        const val MIME_IMAGE_GIF = "image/gif"

        /**
         * The last factor is a Long, so each product is a Long; ONE_DAY is the divisor that useDay
         * rounds against.
         */
        const val ONE_HOUR = 60 * 60 * 1000L
        const val ONE_DAY = 24 * 60 * 60 * 1000L

        const val PRIVACY_URL = "https://docs.example/privacy-policy"
    }
}
