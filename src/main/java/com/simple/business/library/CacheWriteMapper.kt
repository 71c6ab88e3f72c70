package com.simple.business.library

import com.simple.App
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.http.LibraryCategoryResponse
import com.simple.common.model.jigsaw.CacheImage
import io.reactivex.rxjava3.functions.Function

/**
 * Writes the images of a category response to the cache and maps to `true`.
 * The first page (offset 0) first clears the category's existing cache.
 */
internal class CacheWriteMapper(
    private val offset: Int,
    private val categoryId: String,
    private val response: LibraryCategoryResponse
) : Function<String, Boolean> {
    /**
     * The input string is ignored. The first page replaces the category's cache, and later pages
     * append to it.
     */
    override fun apply(cacheKey: String): Boolean {
        if (offset == 0) {
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.deleteByCategory(categoryId)
        }
        val cacheImages = response.imageList
            .map { CacheImage.createFrom(it, categoryId) }
        if (cacheImages.isNotEmpty()) {
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.insertCacheImages(
                cacheImages
            )
        }
        return true
    }
}
