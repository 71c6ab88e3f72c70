/*
 * Acts as a BuyCollectionCache callback that records one newly bought collection. If its id is
 * already in the loaded list, it does nothing. Otherwise it inserts the collection at the front,
 * rewrites the whole purchase file from that list, and posts CollectionBuyFinishEvent.
 */
package com.simple.business.discovery.collection

import app.json.JsonUtils
import org.greenrobot.eventbus.EventBus
import com.simple.common.model.event.CollectionBuyFinishEvent
import com.simple.common.model.jigsaw.JigsawCollection
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

class PurchasedCollectionSaver(
    private val collection: JigsawCollection,
) : BuyCollectionCache.CollectionsCallback {

    override fun onLoaded(itemList: ArrayList<JigsawCollection>) {
        for (item in itemList) {
            if (item.id == collection.id) {
                return
            }
        }

        // When called from fetchCollections, itemList is the cache's own list, so the insert also
        // updates memory before the file is written.
        itemList.add(0, collection)

        try {
            val json = JsonUtils.toJson(itemList)
            // Opening the stream truncates the file, and the full list, including older purchases,
            // is written back.
            val outputStream = FileOutputStream(BuyCollectionCache.buyCollectionFile)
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

        // Posted even when writing the file threw, because all exceptions above are caught.
        EventBus.getDefault().post(CollectionBuyFinishEvent())
    }
}
