package com.simple.business.discovery

import app.json.JsonUtils
import app.json.StreamUtils
import com.simple.common.model.http.DiscoverResponse
import java.io.FileInputStream
import java.io.FileNotFoundException
import io.reactivex.rxjava3.functions.Function

internal object DiscoverCacheLoader : Function<String, DiscoverResponse> {

    @Throws(FileNotFoundException::class)
    override fun apply(t: String): DiscoverResponse {
        // FileInputStream throws FileNotFoundException when no cache file exists yet.
        val file = DiscoverRepository.cacheFile
        val content = StreamUtils.readToString(FileInputStream(file))
        // The argument plays no part; the result always comes from the single cache file.
        return JsonUtils.fromJson(content, DiscoverResponse::class.java)
    }
}
