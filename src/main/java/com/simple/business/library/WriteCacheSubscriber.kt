package com.simple.business.library

import com.simple.common.rx.CallbackObserver

/**
 * `CallbackObserver` that ignores the outcome of a cache write.
 */
class WriteCacheSubscriber : CallbackObserver<Boolean>() {
    /**
     * Left empty so a failed cache write never affects images already delivered.
     */
    override fun onError(throwable: Throwable) {}
    override fun onNext(success: Boolean) {}
}
