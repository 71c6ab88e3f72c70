package com.simple.common

import com.simple.App
import com.simple.business.game.edit.EditImageManager

class Constant {

    companion object {

        // 内容左边距
        val contentPaddingLeft: Int
            get() = App.getInstance()!!.resources.getDimension(com.simple.R.dimen.size_24_dp).toInt()

        fun getJigsawRightGap(panelWidth: Float, layoutSnapDirection: Int): Int {
            // 其中一边的间距占当前windowWidth的分之一
            val ratio: Float
            // If both are 0, the product is 0 and the clamp below returns 20.
            val rowSize = Math.max(
                EditImageManager.maxPieceWidth,
                EditImageManager.maxPieceHeight
            )
            ratio = when (layoutSnapDirection){
                1001 -> 4.5f
                1002 -> 4f
                1003 -> 3f
                1004 -> 2.5f
                1005 -> 3.3f
                else -> 3.7f
            }

            // Kept within 20..100 and truncated. For example, rowSize 2, panelWidth 150 and 1001
            // give 300 / 4.5 = 66.67, which becomes 66.
            return Math.max(20f, Math.min(100f, (rowSize * panelWidth) / ratio)).toInt()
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

        const val ONE_HOUR = 60 * 60 * 1000L
        /**
         * 86,400,000 ms as Long, so differences of epoch millis in useDay stay Long arithmetic.
         */
        const val ONE_DAY = 24 * 60 * 60 * 1000L

        const val PRIVACY_URL = "https://docs.example/privacy-policy"
    }
}
