/*
 * Models a collection of jigsaw images, given either as full JigsawImage objects or as bare id
 * strings, and derives counts and membership from whichever list is present. Completion is checked
 * against JigsawCache, unlock state against BuyCollectionCache, and image progress is refreshed
 * from JigsawDatabase. A separate set records which images were flipped in blind-box play.
 */
package com.simple.common.model.jigsaw

import com.simple.App
import com.simple.business.discovery.collection.BuyCollectionCache
import com.simple.business.me.JigsawCache
import com.simple.common.db.JigsawDatabase

class JigsawCollection(
    var id: String = "",
    var name: String = "",
    var resource: String = "",
    var thumbnail: String = "",
    var color: String = "",
    var type: Int = 0,
    var images: MutableList<JigsawImage>?,
    var imageIds: MutableList<String>?
) {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_BLIND_BOX = 1

        const val PRICE = 400

    }

    var isRewardFinish = false

    /**
     * A non-null imageIds wins even when it is empty: with an empty imageIds and five images the
     * count is 0.
     */
    val count: Int
        get() {
            imageIds?.let {
                return it.size
            }

            images?.let {
                return it.size
            }

            return 0
        }
    /**
     * Gathers ids from imageIds and falls back to the ids in images when that yields none, even
     * for an empty but non-null imageIds, unlike count. A null list throws inside its try and is
     * skipped, and each id that JigsawCache reports as finished adds one.
     */
    val finishCount: Int
        get() {
            val imageIds = arrayListOf<String>()
            try {
                if (!this.imageIds!!.isNullOrEmpty()) {
                    imageIds.addAll(this.imageIds!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                if (imageIds.size == 0 && images!!.isNotEmpty()) {
                    images!!.forEach { imageIds.add(it.id) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var finishCount = 0
            imageIds.forEach {
                if (JigsawCache.isFinishedImage(it)) {
                    ++finishCount
                }
            }
            return finishCount
        }

    // 盲盒玩法 用来记录当前采集所卡牌是否翻完了
    private var flipFinishImageIdList: HashSet<String>? = HashSet()
    /**
     * The backing set is nullable, so it is recreated on demand before it is returned or used.
     */
    fun getFlipFinishImageIdList(): HashSet<String> {
        if (flipFinishImageIdList == null) {
            flipFinishImageIdList = HashSet()
        }
        return flipFinishImageIdList!!
    }

    fun appendImageIdForBlindBox(imageId: String) {
        if (flipFinishImageIdList == null) {
            flipFinishImageIdList = HashSet()
        }
        flipFinishImageIdList!!.add(imageId)
    }

    fun containsImageIdForBlindBox(imageId: String): Boolean {
        if (flipFinishImageIdList == null) {
            flipFinishImageIdList = HashSet()
        }
        return flipFinishImageIdList!!.contains(imageId)
    }

    /**
     * Returns true when every flipped id is finished in JigsawCache; an empty set gives 0 == 0, so
     * the result is true.
     */
    fun isAllFinishForFlipImage(): Boolean {
        var finishCount = 0
        flipFinishImageIdList!!.forEach {
            if (JigsawCache.isFinishedImage(it)) {
                ++finishCount
            }
        }
        return finishCount == flipFinishImageIdList!!.size
    }

    /**
     * Uses the same id gathering as finishCount and lets callers write `image in collection`;
     * membership is tested by id only.
     */
    operator fun contains(jigsawImage: JigsawImage): Boolean {
        val imageIds = arrayListOf<String>()
        try {
            if (!this.imageIds!!.isNullOrEmpty()) {
                imageIds.addAll(this.imageIds!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (imageIds.size == 0 && images!!.isNotEmpty()) {
                images!!.forEach { imageIds.add(it.id) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageIds.contains(jigsawImage.id)
    }

    fun getBgColor(): String {
        return color
    }

    fun getTitle(): CharSequence {
        return name
    }

    fun getTopImageUrl(): String {
        return thumbnail
    }

    fun getThumbnailUrl(): String {
        return resource
    }

    /**
     * Unlocked exactly when BuyCollectionCache lists this collection's id.
     */
    fun isUnlock(): Boolean {
        return BuyCollectionCache.containsCollection(this.id)
    }


    // Refreshes each image from its locally stored copy, resetting progress when none is stored
    fun tryLoadLocalData() {
        try {
            images!!.forEach {
                // A null database or dao gives null here, which is handled the same way as a
                // missing row.
                val jigsawImage = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.findById(it.id)
                if (jigsawImage == null) {
                    it.percent = 0f
                    it.isUnlock = false
                } else {
                    // A stored row overwrites the in-memory image's state, including its progress.
                    it.copyFrom(jigsawImage)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces images with a new list holding only images of type JigsawImage.TYPE_NORMAL; a null
     * list throws, is caught, and leaves images unchanged.
     */
    fun removeNotSupportImage() {
        try {
            val supportTypes = intArrayOf(JigsawImage.TYPE_NORMAL)
            val useImageList = arrayListOf<JigsawImage>()
            images!!.forEach {
                if (supportTypes.contains(it.type)) {
                    useImageList.add(it)
                }
            }
            images = useImageList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setImageModulePositionForBlindBox() {
        // Tags every image with the blind-box module position; a null list does nothing.
        images?.forEach {
            it.modulePosition = JigsawImage.MODULE_POSITION_BLIND_BOX
        }
    }

}
