/*
 * Room entity for a cached image, keyed by the pair of lId and category, so one image can be
 * stored once per category. It converts to and from JigsawImage.
 */
package com.simple.common.model.jigsaw

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["lId", "category"])
data class CacheImage(
        @ColumnInfo(name = "lId") var id: String = "",
        var type: Int = 1,
        var video: Boolean = false,
        var resource: String? = null,
        var thumbnail: String? = null,
        var cover: String? = null,
        var category: String = "") {

    /**
     * Equality ignores category and every other field, comparing only id. Two rows from different
     * categories are therefore equal and collapse into one entry in a set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != CacheImage::class.java) return false
        return id == (other as CacheImage).id
    }

    /**
     * Copies the id, type, video and the three image paths; category has no counterpart and is
     * dropped.
     */
    fun toJigsawImage(): JigsawImage {
        return JigsawImage().apply {
            this.id = this@CacheImage.id
            this.type = this@CacheImage.type
            this.video = this@CacheImage.video
            this.resource = this@CacheImage.resource
            this.thumbnail = this@CacheImage.thumbnail
            this.cover = this@CacheImage.cover
        }
    }

    /**
     * Hashes id alone, matching equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {

        /**
         * Builds the cache row for an image under the given category.
         */
        fun createFrom(jigsawImage: JigsawImage, category: String): CacheImage {
            return CacheImage(
                    id = jigsawImage.id,
                    type = jigsawImage.type,
                    video = jigsawImage.video,
                    resource = jigsawImage.resource,
                    thumbnail = jigsawImage.thumbnail,
                    cover = jigsawImage.cover,
                    category = category)
        }
    }
}
