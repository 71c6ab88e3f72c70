/*
 * Stores a library read from the cache file as the repository's in-memory copy and passes it to
 * the callback.
 */
package com.simple.business.library

import com.simple.common.model.http.LibraryResponse
import com.simple.common.rx.CallbackObserver

internal class LibraryCacheSubscriber(private val callback: LibraryRepository.LibraryCallback?) : CallbackObserver<LibraryResponse>() {

    override fun onNext(response: LibraryResponse) {
        LibraryRepository.setCachedLibrary(response)
        callback?.onLibraryLoaded(response)
    }

    override fun onError(e: Throwable) {
        // A failure leaves the in-memory copy unchanged and reports null.
        callback?.onLibraryLoaded(null)
    }
}
