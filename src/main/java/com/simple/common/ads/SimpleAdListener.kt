/*
 * Open base listener for ad events whose four methods all have empty bodies; only close is open to
 * overriding.
 */
package com.simple.common.ads

import java.util.HashMap

open class SimpleAdListener {
    fun loadAd(params: HashMap<String, Any>) {

    }

    fun loadAd(adId: String) {

    }

    fun reward(adId: String, rewarded: Boolean, params: HashMap<String, Any>) {

    }

    open fun close(adId: String) {

    }
}
