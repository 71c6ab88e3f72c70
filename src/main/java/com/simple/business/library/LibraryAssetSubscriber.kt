package com.simple.business.library

import com.simple.common.model.http.LibraryResponse
import observer.CallbackObserver

/**
 * Keeps a loaded asset in memory so later loads skip all I/O. Errors reach the callback as null.
 */
internal class LibraryAssetSubscriber(private val callback: LibraryRepository.LibraryCallback?) : CallbackObserver() {

    override fun onNext(o: Any) {
        val response = o as LibraryResponse
        LibraryRepository.setCachedLibrary(response)
        callback?.onLibraryLoaded(response)
    }

    override fun onError(e: Throwable) {
        callback?.onLibraryLoaded(null)
    }
}
