/*
 * Checks the daily reminders end to end under Robolectric. Starting MainActivity must request the
 * notification permission and set three alarms at 10, 12 and 19 o'clock today, each repeating
 * daily. The test fires them by hand through the shadow AlarmManager, counts posted notifications
 * before and after TestClock.nextDay, and follows the tap intent through SplashActivity.
 */
package com.simple.common.push

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import app.quests.TestClock
import com.simple.R
import com.simple.business.main.MainActivity
import com.simple.business.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestClock.SETTINGS])
class LocalPushManagerTest {

    /**
     * These are getters, so each use reads the current application and the notifications posted at
     * that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Today's date at the given hour with smaller fields zeroed, e.g. todayAt(19) is today
     * 19:00:00.000.
     */
    private fun todayAt(hour: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun fire(hour: Int) {
        // Matches by time of day only: a trigger a day later keeps the same remainder modulo
        // INTERVAL_DAY (86,400,000 ms), so todayAt(10) still finds the 10:00 alarm after the day
        // changes; first throws when none matches.
        alarms.fireAlarm(alarms.scheduledAlarms.first { it.triggerAtTime % AlarmManager.INTERVAL_DAY == todayAt(hour) % AlarmManager.INTERVAL_DAY })
        // Runs what the alarm posted to the main thread before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theStartSchedulesTheRemindersOneShowsADayAfterTheLastOpeningAndItsTapOpensTheApp() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the start asks for the notification permission (Android 13 and up); the user allows it
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(main.get()).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // As a set, order and repeats do not matter.
        assertEquals(setOf(todayAt(10), todayAt(12), todayAt(19)), alarms.scheduledAlarms.map { it.triggerAtTime }.toSet())
        assertTrue(alarms.scheduledAlarms.all { it.interval == AlarmManager.INTERVAL_DAY })
        main.pause().stop().destroy()

        // opened today: the morning reminder stays away
        fire(10)
        assertEquals(0, shown.size)

        TestClock.nextDay()
        fire(10)
        assertEquals(1, shown.size)
        val titles = listOf(R.string.local_push_title1, R.string.local_push_title2, R.string.local_push_title3,
            R.string.local_push_title4, R.string.local_push_title5, R.string.local_push_title6).map { app.getString(it) }
        // Which of the six titles appears is not pinned down.
        assertTrue(shadowOf(shown[0]).contentTitle in titles)
        // morning and night share one reminder a day
        fire(19)
        assertEquals(1, shown.size)

        val tap = shadowOf(shown[0].contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
