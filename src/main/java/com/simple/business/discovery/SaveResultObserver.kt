/*
 * Receives a Boolean result and discards both the value and any error.
 */
package com.simple.business.discovery

import com.simple.common.rx.CallbackObserver

class SaveResultObserver internal constructor() : CallbackObserver<Boolean>() {
    override fun onError(e: Throwable) {}
    override fun onNext(result: Boolean) {}
}
