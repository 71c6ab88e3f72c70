/*
 * Keeps the purchased jigsaw collections both in a JSON file in the app's files directory and in
 * an in-memory list. On first access, the init block moves old purchase keys into that file, at
 * most once. fetchCollections reads the file on an IO thread, parses it with
 * CollectionListTypeToken, fills the in-memory list on the main thread and hands that same list to
 * the callback. Later calls answer from memory while the list is non-empty. containsCollection
 * looks only at memory, so it reports false until a fetch has filled the list.
 */
package com.simple.business.discovery.collection

import android.util.Base64
import app.json.JsonUtils
import app.json.StreamUtils
import com.simple.App
import com.simple.common.AppSetting
import com.simple.common.model.http.CollectionListResponse
import com.simple.common.model.jigsaw.JigsawCollection
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import com.simple.common.rx.CallbackObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

object BuyCollectionCache {

    /**
     * Also written directly by PurchasedCollectionSaver, so both must keep the same JSON format:
     * an array of JigsawCollection.
     */
    val buyCollectionFile = File(App.getInstance()!!.filesDir, "buy_collection.txt")
    /**
     * Filled only by BuyCollectionSubscriber and passed out by reference. A callback that changes
     * it, as PurchasedCollectionSaver does, changes the cache itself.
     */
    private val collections = ArrayList<JigsawCollection>()

    init {
        // Moves purchases recorded by version 13 and earlier into the cache file, once
        val setting = AppSetting
        // Applies only when the first installed version code is 13 or lower and the flag is still
        // unset.
        if (setting.firstInstallVersionCode <= 13 && !setting.getKV().getBoolean("KEY_VERSION_13_TO_NOW", false)) {
            // The flag is set before any work, so a failed migration is not retried on a later
            // launch.
            setting.getKV().putBoolean("KEY_VERSION_13_TO_NOW", true)
            val names = ArrayList<String?>()
            names.addAll(setting.readList("KEY_BUY_FINISH_COLLECTION"))
            if (names.size > 0) {
                val encoded = try {
                    StreamUtils.readToString(App.getInstance()!!.assets.open("config/collection"))
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
                // The bundled asset holds Base64 text, which decodes to UTF-8 JSON describing the
                // full collection list.
                val bytes = Base64.decode(encoded, Base64.DEFAULT)
                val response = JsonUtils.parseObject(
                    String(bytes, Charset.forName("UTF-8")),
                    CollectionListResponse::class.java
                )
                // Old purchase keys and the ids of their collections
                val idMap = HashMap<String, String>()
                idMap["c012"] = "6634e106b28dda56c1cb3921"
                idMap["c009"] = "6634e0eeb28dda56c1cb3920"
                idMap["c006"] = "6634e0e2b28dda56c1cb391f"
                idMap["c004"] = "6634e0d2b28dda56c1cb391e"
                idMap["c002"] = "6634e0bfb28dda56c1cb391d"
                idMap["c001"] = "6634a784ef267a09211de7a0"
                val purchased = ArrayList<JigsawCollection>()
                for (name in names) {
                    // Keys are lowercased with Locale.ROOT, so a stored "C012" and "c012" both
                    // match the "c012" entry. Keys with no matching collection are dropped, and
                    // matches keep the order of the stored names.
                    val collection = response.collectionList.firstOrNull {
                        it.id == idMap[name!!.lowercase(Locale.ROOT)]
                    }
                    if (collection != null) {
                        purchased.add(collection)
                    }
                }
                try {
                    val json = JsonUtils.toJson(purchased)
                    // FileOutputStream truncates the file, so the result replaces any earlier
                    // content rather than appending to it.
                    val outputStream = FileOutputStream(buyCollectionFile)
                    if (json != null) {
                        try {
                            outputStream.write(json.toByteArray())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                outputStream.close()
                            } catch (e: IOException) {
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A linear scan over the in-memory list. Before the first successful fetchCollections, it
     * returns false even for purchased ids.
     */
    fun containsCollection(collectionId: String): Boolean {
        if (collections.isEmpty()) {
            return false
        }

        for (item in collections) {
            if (item.id == collectionId) {
                return true
            }
        }
        return false
    }

    interface CollectionsCallback {
        fun onLoaded(collections: ArrayList<JigsawCollection>)
    }

    /**
     * The emitted string is ignored. Any failure, such as a missing file or bad JSON, yields an
     * empty list rather than an error.
     */
    private object LoadBuyCollectionsFunction : Function<String, ArrayList<JigsawCollection>> {
        override fun apply(url: String): ArrayList<JigsawCollection> {
            val data = ArrayList<JigsawCollection>()
            try {
                val cacheJson = StreamUtils.readToString(FileInputStream(buyCollectionFile))
                val buyCollections =
                    JsonUtils.fromJson<ArrayList<JigsawCollection>>(
                        cacheJson,
                        CollectionListTypeToken().type
                    )
                data.addAll(buyCollections)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return data
        }
    }

    private class BuyCollectionSubscriber(
        private val callback: CollectionsCallback?
    ) : CallbackObserver<List<JigsawCollection>>() {

        /**
         * Runs on the main thread after observeOn. It replaces the whole list, then passes the
         * shared instance to the callback.
         */
        override fun onNext(result: List<JigsawCollection>) {
            collections.clear()
            collections.addAll(result)
            callback?.onLoaded(collections)
        }
    }

    fun fetchCollections(callback: CollectionsCallback) {
        // An empty list is treated as not loaded, so with no purchases every call reads the file
        // again.
        if (collections.isNotEmpty()) {
            callback.onLoaded(collections)
            return
        }
        // The empty string is only a trigger that makes the map step run once on the IO scheduler.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(LoadBuyCollectionsFunction)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BuyCollectionSubscriber(callback))
    }
}
