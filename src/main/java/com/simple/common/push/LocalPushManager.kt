/*
 * Schedules three daily alarms and turns each alarm broadcast into a notification when the user
 * has not been active. scheduleLocalPush registers repeating alarms whose broadcasts carry a
 * LocalPush type. LocalPushNotificationReceiver hands each broadcast to trySendNotify, which
 * filters on app state and the times stored in AppSetting, gets the text from LocalPush and calls
 * doSendNotificationForNormal. That method posts a notification on the package-named channel, and
 * tapping it opens SplashActivity with the same push type.
 */
package com.simple.common.push

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.simple.App
import com.simple.R
import com.simple.business.me.JigsawCache
import com.simple.business.splash.SplashActivity
import com.simple.common.AppSetting
import java.util.Calendar

object LocalPushManager {

    /**
     * Registers a channel whose id is the package name, the same id the builder in
     * doSendNotificationForNormal uses. Channels exist only from Android O, so older versions
     * return early, and runCatching drops any exception thrown while creating the channel.
     */
    private fun createNotificationChannel(context: Context) {
        runCatching {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val channel = NotificationChannel(
                context.packageName,
                context.packageName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = context.packageName
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun doSendNotificationForNormal(context: Context, title: String, content: String, pushType: Int) {

        val intent = Intent(context, SplashActivity::class.java)
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        intent.putExtra(LocalPush.KEY_TYPE, pushType)

        // Request code 0 is shared by every push type, so with FLAG_UPDATE_CURRENT the pending
        // intent keeps the extras of the latest notification. FLAG_IMMUTABLE is added only from
        // API 23, where that constant exists.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // The channel is created before the notification is posted, because on Android O and later
        // a notification needs an existing channel to be shown.
        createNotificationChannel(context)

        val builder = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setColor(Color.parseColor("#7853E6"))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setAutoCancel(true)
        val manager = NotificationManagerCompat.from(context)
        // If POST_NOTIFICATIONS is not granted, the built notification is dropped without any
        // report.
        val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // The push type doubles as the notification id, so a new notification of the same type
        // replaces the previous one.
        manager.notify(pushType, builder.build())
    }

    /**
     * Uses the push type as the request code so the three types get separate pending intents;
     * scheduling a type again replaces its earlier alarm, because AlarmManager matches alarms by
     * pending intent. Repeating alarms fire once a day from triggerAtMillis, and any exception
     * from AlarmManager is only printed.
     */
    private fun scheduleAlarm(context: Context, triggerAtMillis: Long, pushType: Int, repeating: Boolean = true) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, LocalPushNotificationReceiver::class.java)
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.putExtra(LocalPush.KEY_TYPE, pushType)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            pushType,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        try {
            if (repeating) {
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent
                )
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Sets alarms for morning at 10:00, unfinished at 12:00 and night at 19:00, in local time on
     * the current day. One Calendar is reused, and each block overwrites the fields from hour
     * through millisecond.
     */
    fun scheduleLocalPush(context: Context) {
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        scheduleAlarm(context, calendar.timeInMillis, LocalPush.TYPE_MORNING)

        calendar.set(Calendar.HOUR_OF_DAY, 12)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        scheduleAlarm(context, calendar.timeInMillis, LocalPush.TYPE_UN_FINISH)

        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        scheduleAlarm(context, calendar.timeInMillis, LocalPush.TYPE_NIGHT)
    }

    fun trySendNotify(context: Context, intent: Intent) {
        // No notification is sent while App.getActivityCount() is above zero, or when
        // AppSetting.lastOpenTime falls on today.
        if (App.getActivityCount() > 0) return
        if (DateUtils.isToday(AppSetting.lastOpenTime)) return

        // A missing extra yields -1, which falls into the empty else branch.
        val pushType = intent.getIntExtra(LocalPush.KEY_TYPE, -1)
        when (pushType) {
            LocalPush.TYPE_MORNING, LocalPush.TYPE_NIGHT -> {
                // Morning and night share one daily quota: once either has recorded
                // lastDayNightPushTime for today, the other is skipped, so a 10:00 morning push
                // suppresses that day's 19:00 night push. The time is recorded before sending, so
                // it counts even if the permission check later stops the notification.
                if (DateUtils.isToday(AppSetting.lastDayNightPushTime)) return
                AppSetting.recordLastDayNightPushTime()
                val pushType = if (pushType == LocalPush.TYPE_MORNING) {
                    LocalPush.TYPE_MORNING
                } else LocalPush.TYPE_NIGHT

                val (title, content) = LocalPush(pushType).getTitleAndContent()

                doSendNotificationForNormal(context, title, content, pushType)
            }
            LocalPush.TYPE_UN_FINISH -> {
                // This type is sent only after JigsawCache.load reports success and
                // unfinishedImages holds at least one entry, and it has no daily limit of its own.
                JigsawCache.load(object : JigsawCache.LoadCallback {
                    override fun onLoadComplete(success: Boolean) {
                        if (success) {
                            val jigsawImages = JigsawCache.unfinishedImages
                            if (jigsawImages.size > 0) {
                                val (title, content) = LocalPush(LocalPush.TYPE_UN_FINISH).getTitleAndContent()
                                doSendNotificationForNormal(context, title, content, pushType)
                            }
                        }
                    }
                }, false)
            }
            else -> {
            }
        }
    }
}
