/*
 * Serializes a LibraryResponse to JSON and writes it over the repository's cache file, which also
 * renews the last-modified time that the repository checks before it reuses the file.
 */
package com.simple.business.library

import com.simple.common.model.http.LibraryResponse
import io.reactivex.rxjava3.functions.Function
import app.json.JsonUtils
import java.io.FileOutputStream
import java.io.IOException

internal class LibraryFileWriter(private val response: LibraryResponse) : Function<String, Boolean> {

    override fun apply(o: String): Boolean {
        val file = LibraryRepository.getCacheFile()
        val data = JsonUtils.toJson(response)
        val fos = FileOutputStream(file)
        // Write errors are only printed and close errors ignored, and the method returns true
        // whenever it returns, so the subscriber learns nothing about success.
        if (data != null) {
            try {
                fos.write(data.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fos.close()
                } catch (ignored: IOException) {
                }
            }
        }
        return true
    }
}
