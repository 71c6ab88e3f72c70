/*
 * Builds the image list for one category. It reads the category's cached rows and converts each
 * one to a JigsawImage. It then merges in any stored record found for the same id. If that yields
 * nothing and the category is "new", it parses a Base64-encoded JSON response bundled in the app
 * assets instead. Errors in either phase are printed and swallowed, so the caller gets a list that
 * may be empty rather than an error.
 */
package com.simple.business.library

import android.content.Context
import android.util.Base64
import app.json.JsonUtils
import app.json.StreamUtils
import com.simple.App
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.http.LibraryCategoryResponse
import com.simple.common.model.jigsaw.JigsawImage
import java.io.IOException
import java.nio.charset.Charset
import io.reactivex.rxjava3.functions.Function

/**
 * Loads the cached images of a category from the database.
 * If none are found for the "new" category, the images bundled in the assets are used instead.
 */
internal class CachedImagesLoader(private val categoryId: String) :
    Function<String, List<JigsawImage>> {

    /**
     * The input string is ignored; CategoryRepository passes an empty string only to start the
     * chain.
     */
    override fun apply(cacheKey: String): List<JigsawImage> {
        val images = mutableListOf<JigsawImage>()
        try {
            // If the database or DAO is null, the !! throws and the catch below leaves the list
            // empty, which lets the "new" fallback run.
            val lib = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao
                ?.getAllForCategory(categoryId)!!
            for (item in lib) {
                val image = item.toJigsawImage()
                // A second lookup by the row's id decides whether stored state is copied onto the
                // converted image.
                val dbImage = JigsawDatabase.getInstance(
                    App.getInstance()
                )?.jigsawDao?.findById(item.id)
                // With no stored record the image starts at percent 0 and locked.
                if (dbImage == null) {
                    image.percent = 0f
                    image.isUnlock = false
                } else {
                    image.copyFrom(dbImage)
                }
                images.add(image)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // This fallback runs only for "new", and only when the database phase added nothing,
        // whether it found no rows or threw.
        if (images.isEmpty() && categoryId == "new") {
            try {
                val context: Context = App.getInstance()!!
                var configJson: String? = null
                try {
                    configJson = StreamUtils.readToString(context.assets.open("config/new"))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val rawData: ByteArray = Base64.decode(configJson, Base64.DEFAULT)
                val textData = String(rawData, Charset.forName("UTF-8"))
                val response = JsonUtils.fromJson(textData, LibraryCategoryResponse::class.java)
                // Local data is loaded before the images are taken, as in
                // CategoryRepository.cacheCategoryResponse.
                response!!.tryLoadLocalData()
                images.addAll(response.imageList)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        return images
    }
}
