/*
 * Reads a saved collection file fully as text and parses it; the incoming string is ignored and
 * any exception goes to the stream's error path.
 */
package com.simple.business.discovery.collection

import com.simple.common.model.jigsaw.JigsawCollection
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.io.FileInputStream
import app.json.StreamUtils

internal class LocalCollectionLoader(private val file: File) : Function<String, JigsawCollection> {
    override fun apply(t: String): JigsawCollection {
        val json = StreamUtils.readToString(FileInputStream(file))
        return json.toObject(JigsawCollection::class.java)
    }
}
