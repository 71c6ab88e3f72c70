/*
 * Maps a Room table row onto the same six fields as JigsawImage, with conversions in both
 * directions. Identity rests on id alone, so sets and lookups treat two rows with the same id as
 * one image.
 */
package com.simple.common.model.jigsaw

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class FavoriteImage(
    @field:[PrimaryKey ColumnInfo(name = "lId")]
    var id: String = "",
    var type: Int = 1,
    var video: Boolean = false,
    var resource: String? = null,
    var thumbnail: String? = null,
    var cover: String? = null
) {

    companion object {
        fun createFrom(jigsawImage: JigsawImage): FavoriteImage {
            val favoriteImage = FavoriteImage()
            favoriteImage.id = jigsawImage.id
            favoriteImage.type = jigsawImage.type
            favoriteImage.video = jigsawImage.video
            favoriteImage.resource = jigsawImage.resource
            favoriteImage.thumbnail = jigsawImage.thumbnail
            favoriteImage.cover = jigsawImage.cover
            return favoriteImage
        }
    }

    /**
     * Only id is compared, so instances that differ in type, resource or cover still count as
     * equal; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as FavoriteImage

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Builds a fresh JigsawImage and copies the six stored fields; any other JigsawImage fields
     * keep their constructor defaults.
     */
    fun toJigsawImage(): JigsawImage {
        val jigsawImage = JigsawImage()
        jigsawImage.id = id
        jigsawImage.type = type
        jigsawImage.video = video
        jigsawImage.resource = resource
        jigsawImage.thumbnail = thumbnail
        jigsawImage.cover = cover
        return jigsawImage
    }


}
