/*
 * Passes each loaded discovery response, with the caller's callback, to
 * DiscoverRepository.parseResponse. Any error instead calls DiscoverRepository.refresh with that
 * same callback.
 */
package com.simple.business.discovery

import com.simple.common.model.http.DiscoverResponse
import com.simple.common.rx.CallbackObserver

class DiscoverLoadObserver internal constructor(
        private val callback: DiscoverRepository.DiscoverDataCallback?
) : CallbackObserver<DiscoverResponse>() {

    override fun onNext(response: DiscoverResponse) {
        DiscoverRepository.parseResponse(response, callback)
    }

    override fun onError(error: Throwable) {
        DiscoverRepository.refresh(callback)
    }
}
