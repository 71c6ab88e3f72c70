/*
 * When applied, turns the response given at construction into JSON and writes it to
 * DiscoverRepository's cache file; the string argument plays no part.
 */
package com.simple.business.discovery

import app.json.JsonUtils
import com.simple.common.model.http.DiscoverResponse
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import io.reactivex.rxjava3.functions.Function

internal class DiscoverResponseSaver(
        private val response: DiscoverResponse
) : Function<String, Boolean> {

    @Throws(FileNotFoundException::class)
    override fun apply(t: String): Boolean {
        val file = DiscoverRepository.cacheFile
        val content = JsonUtils.toJson(response)
        // Opening the stream creates the file or truncates it before anything is written.
        val stream = FileOutputStream(file)
        if (content != null) {
            try {
                stream.write(content.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    stream.close()
                } catch (ignored: IOException) {
                }
            }
        }
        // True is returned even when the JSON is null or the write fails; write errors are only
        // printed.
        return true
    }
}
