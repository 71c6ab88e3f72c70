/*
 * Launches the app as the launcher would and checks that the main screen opens on the Library page
 * with the bottom bar visible. It then taps the bar's daily and me items and expects the view
 * pager to move to pages 1 and 2, each showing its matching fragment. After every tap the main
 * looper is drained, so the page change and the fragment resumes have run before the asserts.
 */
package com.simple.business.main

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.simple.App
import com.simple.R
import com.simple.business.discovery.DiscoveryFragment
import com.simple.business.library.LibraryFragment
import com.simple.business.me.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsFromTheLauncherOnLibraryAndTheBottomBarSwitchesPages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // The launch intent's component decides which class is built, so the test follows wherever
        // the launcher entry points.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val bar = activity.findViewById<View>(R.id.bottom_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(0, pager.currentItem)
        assertTrue(shownPage(activity) is LibraryFragment)

        bar.findViewById<View>(R.id.item_daily).findViewById<View>(R.id.click_target).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertTrue(shownPage(activity) is DiscoveryFragment)

        bar.findViewById<View>(R.id.item_me).findViewById<View>(R.id.click_target).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        assertTrue(shownPage(activity) is MeFragment)
    }

    /**
     * A page counts as shown only if it is both resumed and has a true user-visible hint; first
     * throws if no fragment qualifies.
     */
    private fun shownPage(activity: MainActivity) =
        activity.supportFragmentManager.fragments.first { it.isResumed && it.userVisibleHint }
}
