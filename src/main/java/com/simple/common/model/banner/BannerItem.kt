/*
 * Builds the default banner list: a daily banner when today's image is found, followed by one
 * category banner. The data field carries the JigsawImage or JigsawImageCategory that the type
 * constant describes.
 */
package com.simple.common.model.banner

import com.simple.App
import com.simple.common.AppSetting
import com.simple.common.db.inner.InnerDatabase
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawImageCategory

class BannerItem(var type: Int = 0, val color: String? = null, val image: String? = null, var data: Any? = null) {
    companion object {
        const val TYPE_DAILY = 0
        const val TYPE_CATEGORY = 1

        fun createDefaultBanner(): List<BannerItem> {
            val bannerList: MutableList<BannerItem> = ArrayList()
            val todayImage = InnerDatabase.findDailyTodayImage(App.getContext()!!)
            if (todayImage != null) {
                // Color and image are empty strings here, and the daily banner carries its image
                // in data.
                val dailyBannerItem = BannerItem(TYPE_DAILY, "", "", todayImage)
                bannerList.add(dailyBannerItem)
            }
            val categoryList: List<JigsawImageCategory> = JigsawImageCategory.getCanShowCategoryListInBanner()
            // Rotates through the showable categories by usage day. For example, useDay 7 with 3
            // categories picks index 1. The list must not be empty.
            val categoryIndex = AppSetting.useDay % categoryList.size
            val categoryBannerItem = BannerItem(
                TYPE_CATEGORY,
                "#7B465B",
                categoryList[categoryIndex].bannerThumbnailUrl,
                categoryList[categoryIndex]
            )
            bannerList.add(categoryBannerItem)
            return bannerList
        }
    }
}
