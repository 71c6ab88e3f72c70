/*
 * Receives CacheLoader's result on the main thread and stores it in JigsawCache; an error counts
 * as a failed load.
 */
package com.simple.business.me

import com.simple.common.rx.CallbackObserver

class CacheSubscriber(private val restoreEdit: Boolean) : CallbackObserver<Boolean>() {

    override fun onError(th: Throwable) {
        JigsawCache.setLoaded(false)
        JigsawCache.dispatchLoadComplete(false)
    }

    override fun onNext(success: Boolean) {
        JigsawCache.setLoaded(success)
        JigsawCache.dispatchLoadComplete(success)
        // This runs after the callbacks are dispatched, even when the load failed.
        if (restoreEdit) {
            JigsawCache.restoreLastEdit()
        }
    }
}
