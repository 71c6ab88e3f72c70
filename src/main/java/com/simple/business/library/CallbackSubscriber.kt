package com.simple.business.library

import com.simple.common.rx.CallbackObserver
import com.simple.common.model.jigsaw.JigsawImage

/**
 * `CallbackObserver` for handling the result of loading cached images.
 * It delivers the images to the provided `ResultCallback`.
 */
class CallbackSubscriber(private val callback: CategoryRepository.ResultCallback) :
    CallbackObserver<List<JigsawImage>>() {
    override fun onNext(images: List<JigsawImage>) {
        // Cached results always report hasMore false, so paging stops after a cache fallback.
        callback.onImagesLoaded(images, false)
    }

    override fun onError(throwable: Throwable) {
        // An error delivers an empty list instead of failing the caller.
        callback.onImagesLoaded(ArrayList(), false)
    }
}
