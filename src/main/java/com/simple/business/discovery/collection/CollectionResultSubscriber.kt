/*
 * Takes a collection read from the local file on the main thread, applies the same cleanup used
 * when saving, and hands it on; a read or parse error instead requests the server.
 */
package com.simple.business.discovery.collection

import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.rx.CallbackObserver

internal class CollectionResultSubscriber(
    private val callback: CollectionRepository.CollectionCallback,
    private val collectionId: String,
    private val fromBlindBox: Boolean
) :
    CallbackObserver<JigsawCollection>() {
    override fun onNext(t: JigsawCollection) {
        t.removeNotSupportImage()
        t.tryLoadLocalData()

        callback.onLoaded(t)
    }

    override fun onError(e: Throwable) {
        CollectionRepository.fetchFromServer(collectionId, callback, fromBlindBox)
    }
}
