/*
 * Sends analytics events to Firebase Analytics, holding them in memory until init has created the
 * FirebaseAnalytics instance. Every sendEvent overload ends in the Bundle version. Before init,
 * that version only appends the event to cacheList. After init, each call replays the queued
 * events in their original order, empties the queue and then logs the new event. Exceptions are
 * printed and swallowed, so sending never throws to the caller.
 */
package com.simple.common.analyze

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseManager {
    private const val TAG = "Analyze"

    /**
     * Events sent before init, kept in send order; emptied on the first send after init.
     */
    private val cacheList = ArrayList<EventEntry>()

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    const val KEY_ACTION = "action"

    const val KEY_FROM = "from"

    const val SCREEN_SPLASH = "splash"

    const val SCREEN_MAIN = "main"

    const val SCREEN_DIFF = "diff"

    const val SCREEN_RESULT = "result"

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    fun sendEvent(event: String) {
        sendEvent(event, Bundle())
    }

    fun sendEvent(event: String, key: String, value: String) {
        try {
            val params = Bundle()
            params.putString(key, value)
            sendEvent(event, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendEvent(event: String, bundle: Bundle) {
        try {
            // The queue is cleared only after every cached event has been logged, and the current
            // event is logged last, which keeps the original order.
            if (isInitState()) {
                // flush events queued before init
                for (entity in cacheList) {
                    doSendEvent(entity.eventName, entity.params)
                }
                cacheList.clear()
                doSendEvent(event, bundle)
            } else {
                cacheList.add(EventEntry(event, bundle))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun doSendEvent(event: String, params: Bundle) {
        firebaseAnalytics.logEvent(event, params)
    }

    private fun isInitState(): Boolean {
        // True once init has assigned firebaseAnalytics; reading the lateinit field before that
        // would throw, so this check guards every doSendEvent call.
        return this::firebaseAnalytics.isInitialized
    }
}
