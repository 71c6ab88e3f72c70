/*
 * Reads the repository's cache file and parses its JSON into a LibraryResponse, ignoring the input
 * string; a read or parse error goes to the subscriber's onError.
 */
package com.simple.business.library

import com.simple.common.model.http.LibraryResponse
import io.reactivex.rxjava3.functions.Function
import app.json.JsonUtils
import app.json.StreamUtils
import java.io.FileInputStream

internal object LibraryCacheLoader : Function<String, LibraryResponse> {

    override fun apply(o: String): LibraryResponse {
        return JsonUtils.fromJson(StreamUtils.readToString(FileInputStream(LibraryRepository.getCacheFile())), LibraryResponse::class.java)
    }
}
