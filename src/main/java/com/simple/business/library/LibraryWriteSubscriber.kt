package com.simple.business.library

import observer.CallbackObserver

/**
 * Ends the file-write chain. Both the result and any error are ignored.
 */
internal class LibraryWriteSubscriber : CallbackObserver() {

    override fun onNext(o: Any) {
        o as Boolean
    }

    override fun onError(e: Throwable) {
    }
}
