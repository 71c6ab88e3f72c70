/*
 * Tests the settings screen: reaching it from the Me tab, its two web pages, a hidden tap sequence
 * that opens a debug screen, and whether the test-mode switch persists. Activities are built
 * directly with Robolectric. Started intents are popped from the shadow's queue by next, and open
 * asserts that an intent names the expected class before building that activity from it. The host
 * server runs for the whole class, and test mode is turned off after every test.
 */
package com.simple.business.setting

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.simple.Host
import com.simple.R
import com.simple.business.main.MainActivity
import com.simple.common.AppSetting
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    /** The switch test turns test mode on; it must never outlive that test. */
    @After
    fun testModeOff() = AppSetting.setTestMode(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call takes one intent off the queue and returns null once the queue is empty.
     */
    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    private fun settings(): SettingActivity =
        Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Clicks the settings rows as the hidden sequence needs; leaves the started activities in place. */
    private fun tap(activity: SettingActivity, first: Int, second: Int, third: Int) {
        repeat(first) { activity.findViewById<View>(R.id.appVersion).performClick() }
        repeat(second) { activity.findViewById<View>(R.id.appVersion).performLongClick() }
        // Each aboutUs click also starts the about page, which is why started skips intents of
        // other classes.
        repeat(third) { activity.findViewById<View>(R.id.aboutUs).performClick() }
        idle()
    }

    /** The first started activity of [cls], skipping others (the "about us" pages). */
    private fun started(from: Activity, cls: Class<*>): Intent? {
        var intent = next(from)
        // Pops intents until one matches or none remain; any skipped intents are consumed.
        while (intent != null && intent.component!!.className != cls.name) intent = next(from)
        return intent
    }

    @Test
    fun meTabSettingsButtonOpensSettingsShowingTheVersion() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        idle()
        main.findViewById<View>(R.id.bottom_bar).findViewById<View>(R.id.item_me)
            .findViewById<View>(R.id.click_target).performClick()
        idle()
        main.findViewById<View>(R.id.ib_setting).performClick()
        idle()

        val settings = open(SettingActivity::class.java, next(main)!!)
        assertEquals("Settings", settings.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("v1.3.0 (30)", settings.findViewById<TextView>(R.id.appVersion).text.toString())
        settings.findViewById<View>(R.id.back).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aboutUsAndUpdateLogOpenTheirPagesUnderTheirTitles() {
        val settings = settings()
        for ((row, title) in listOf(R.id.aboutUs to "About us", R.id.updateLog to "Update log")) {
            settings.findViewById<View>(row).performClick()
            idle()
            val browser = open(BrowserActivity::class.java, next(settings)!!)
            assertEquals(title, browser.findViewById<Toolbar>(R.id.toolbar).title)
            val container = browser.findViewById<FrameLayout>(R.id.webViewContainer)
            // The WebView sits two FrameLayouts deep inside the container.
            val web = (container.getChildAt(0) as FrameLayout).getChildAt(0) as WebView
            val url = shadowOf(web).lastLoadedUrl
            // a page of this machine, and it is there
            assertTrue(url, url.startsWith("file:///android_asset/web/"))
            // assets.open throws if the loaded page is not packaged under that asset path.
            browser.assets.open(url.removePrefix("file:///android_asset/")).close()
        }
    }

    @Test
    fun tapSequenceOpensTheTestScreenWhoseResetRowOpensTheDemo() {
        val settings = settings()
        tap(settings, 10, 1, 10)
        val debug = open(DebugActivity::class.java, started(settings, DebugActivity::class.java)!!)
        assertEquals("测试模式", debug.findViewById<Toolbar>(R.id.toolbar).title)
        debug.findViewById<View>(R.id.resetLocalData).performClick()
        idle()
        open(DemoActivity::class.java, next(debug)!!)
    }

    @Test
    fun testScreenOpensOnlyOnceAllThreeCountsAreReached() {
        val counts = intArrayOf(10, 1, 10)
        // For each count, the taps stop one short and no debug screen may start. Then only the
        // missing tap is added on the same screen, after the others, and it must start. For
        // example, short = 1 taps 10, 0, 10 and then 0, 1, 0.
        for (short in 0..2) {
            val settings = settings()
            val c = counts.copyOf().also { it[short]-- }
            tap(settings, c[0], c[1], c[2])
            assertFalse("count ${short + 1} one short", started(settings, DebugActivity::class.java) != null)
            val one = IntArray(3).also { it[short] = 1 }
            tap(settings, one[0], one[1], one[2])
            assertTrue("count ${short + 1} reached", started(settings, DebugActivity::class.java) != null)
        }
    }

    @Test
    fun testModeSwitchKeepsItsStateWhenTheScreenIsOpenedAgain() {
        assertFalse(AppSetting.isTestMode())
        // Each pass taps the row once on a fresh screen, so the stored flag goes true and then
        // false. Each new screen must show the stored value, and the flag ends false, as the first
        // assert requires it to start.
        for (expected in listOf(true, false)) {
            val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
            debug.findViewById<View>(R.id.debugInnerTestMode).performClick()
            debug.finish()
            val again = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
            assertEquals(expected, again.findViewById<Switch>(R.id.switchInnerTestMode).isChecked)
            assertEquals(expected, AppSetting.isTestMode())
            again.finish()
        }
    }
}
