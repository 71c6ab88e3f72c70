/*
 * Sends analytics events through Firebase Analytics. Events logged before init are buffered, then
 * flushed in their original order on the first send after init.
 */
package com.simple.common.analyze

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyze {

    private const val TAG = "Analyze"

    /**
     * Stays uninitialized until init runs, and isInitState checks it to choose between sending and
     * buffering.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    fun sendEvent(event: String) {
        val bundle = Bundle()
        sendEvent(event, bundle)
    }

    fun sendEvent(event: String, key: String, value: String) {
        try {
            val bundle = Bundle()
            bundle.putString(key, value)
            sendEvent(event, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Buffered events are flushed only by the next sendEvent call, not by init itself. Every
     * exception is printed and swallowed.
     */
    fun sendEvent(event: String, bundle: Bundle) {
        try {
            if (isInitState()) {
                for (entry in cacheList) {
                    doSendEvent(entry.eventName, entry.params)
                }
                // Cleared after the flush so that each buffered event is logged only once.
                cacheList.clear()
                doSendEvent(event, bundle)
            } else {
                cacheList.add(EventEntry(event, bundle))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val cacheList = ArrayList<EventEntry>()

    private fun isInitState(): Boolean = this::firebaseAnalytics.isInitialized

    private fun doSendEvent(event: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(event, bundle)
    }

    const val KEY_FROM = "from"
    const val KEY_ACTION = "action"
}
