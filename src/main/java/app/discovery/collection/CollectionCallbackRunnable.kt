/*
 * Hands a response's payload to a collection callback when run, as a JigsawCollection.
 */
package app.discovery.collection

import com.simple.business.discovery.collection.CollectionRepository
import com.simple.common.model.http.BaseResponse
import com.simple.common.model.jigsaw.JigsawCollection

class CollectionCallbackRunnable(
    val callback: CollectionRepository.CollectionCallback,
    val response: BaseResponse<*>
) : Runnable {

    override fun run() {
        // data must be non-null and a JigsawCollection, or run throws.
        callback.onLoaded(response.data!! as JigsawCollection)
    }
}
