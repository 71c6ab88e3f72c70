/*
 * Describes store entries and builds the fixed catalogues the store shows: paid diamond packs,
 * diamond-priced tools and the remove-ads item. Diamond packs read the product ids that
 * JigsawPurchase records under KEY_BUY_FINISH_GOODS, so their isBuy reflects earlier purchases.
 * Tool and remove-ads entries are always built with isBuy true.
 */
package com.simple.common.model.store

import com.simple.R
import com.simple.common.AppSetting

/**
 * Diamond packs keep the default useDiamond false and carry prices such as 0.99. Tool and
 * remove-ads entries set useDiamond true with prices in the hundreds or thousands, such as 300 or
 * 8000.
 */
class StoreItem(
    var goodsId: String,
    var price: Float,
    var priceResId: Int,
    var isBuy: Boolean,
    var count: Int = 0,
    var goodsResId: Int = 0,
    var bonusResId: Int = 0,
    var useDiamond: Boolean = false
) {


    companion object {

        /**
         * syncVIPState matches this id against the product ids of owned purchases.
         */
        const val SKU_REMOVE_ADS = "remove_ads"

        const val SKU_DIAMOND_100 = "gems100"
        const val SKU_DIAMOND_400 = "gems400"
        const val SKU_DIAMOND_1000 = "gems1000"

        const val SKU_GROUP_10 = "group10"
        const val SKU_HINT_10 = "hint10"
        const val SKU_HINT_20 = "hint20"

        fun createItemListForDiamond(): MutableList<StoreItem> {
            // The list is re-read on every call, so a freshly built list picks up new purchases;
            // duplicate ids would not matter because only contains is used.
            val list = AppSetting.readList("KEY_BUY_FINISH_GOODS")
            val diamondItems = ArrayList<StoreItem>()

            // count is the number of diamonds in the pack, for example 100 for the 0.99 entry.
            diamondItems.add(StoreItem(SKU_DIAMOND_100, 0.99F, R.string.store_price, list.contains(
                SKU_DIAMOND_100), 100, R.drawable.store_icon_diamond_1,R.drawable.store_bonus_diamond_1))
            diamondItems.add(StoreItem(SKU_DIAMOND_400, 3.99F, R.string.store_price, list.contains(
                SKU_DIAMOND_400), 400, R.drawable.store_icon_diamond_2,R.drawable.store_bonus_diamond_2))
            diamondItems.add(StoreItem(SKU_DIAMOND_1000, 9.99F, R.string.store_price, list.contains(
                SKU_DIAMOND_1000), 1000, R.drawable.store_icon_diamond_3,R.drawable.store_bonus_diamond_3))

            return diamondItems
        }

        fun createItemListForTool(): MutableList<StoreItem> {
            val list = ArrayList<StoreItem>()

            // The hint entries differ only in count (10 or 20), price (300 or 600) and icon.
            list.add(StoreItem(SKU_HINT_10, 300.0F, R.string.store_get, true, 10, R.drawable.store_icon_hint, 0,true))
            list.add(StoreItem(SKU_HINT_20, 600.0F, R.string.store_get, true, 20, R.drawable.store_icon_hint_2, 0,true))
            list.add(StoreItem(SKU_GROUP_10, 800.0F, R.string.store_get_group, true, 10, R.drawable.store_icon_group, 0,true))

            return list
        }

        fun createItemForRemoveAds(): StoreItem {
            // Zero for priceResId and goodsResId means no string or drawable resource is attached
            // to this entry.
            val removeAdsItem = StoreItem(SKU_REMOVE_ADS, 8000.0F, 0, true, 1, 0, 0,true)
            return removeAdsItem

        }

    }

}
