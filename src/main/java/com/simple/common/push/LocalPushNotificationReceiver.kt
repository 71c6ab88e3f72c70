/*
 * Forwards every alarm broadcast, with its push-type extra, to LocalPushManager.trySendNotify.
 */
package com.simple.common.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LocalPushNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LocalPushManager.trySendNotify(context, intent)
    }
}
