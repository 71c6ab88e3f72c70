/*
 * Ends the background cache write, discarding its result and any error.
 */
package com.simple.business.library

import com.simple.common.rx.CallbackObserver

internal class LibraryWriteSubscriber : CallbackObserver<Any>() {

    override fun onNext(o: Any) {
    }

    override fun onError(e: Throwable) {
    }
}
