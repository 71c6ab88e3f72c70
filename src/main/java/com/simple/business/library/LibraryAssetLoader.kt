/*
 * Loads the library data bundled with the app: it reads the asset config/library, Base64-decodes
 * it, decodes the bytes as UTF-8 and parses the JSON into a LibraryResponse.
 */
package com.simple.business.library

import android.util.Base64
import com.simple.App
import com.simple.common.model.http.LibraryResponse
import io.reactivex.rxjava3.functions.Function
import app.json.JsonUtils
import app.json.StreamUtils
import java.io.IOException
import java.nio.charset.Charset

internal object LibraryAssetLoader : Function<String, LibraryResponse> {

    /**
     * The input string is ignored, and any exception thrown here reaches the subscriber's onError.
     */
    override fun apply(o: String): LibraryResponse {
        val context = App.getInstance()!!
        var result: String? = null
        try {
            result = StreamUtils.readToString(context.assets.open("config/library"))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return JsonUtils.fromJson(String(Base64.decode(result, Base64.DEFAULT), Charset.forName("UTF-8")), LibraryResponse::class.java)
    }
}
