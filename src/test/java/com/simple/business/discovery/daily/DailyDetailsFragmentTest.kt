/*
 * Robolectric tests of the daily-pictures list, opened from the Discovery tab's first row, and of
 * the days-of-use count. The paging tests count only day cells, scroll to the end and drag the
 * refresh layout up to load the next page. The second paging test restarts the local server on a
 * copied data folder where one picture's type is changed. Its finally block puts the original
 * server back even when an assertion fails. The last test sets the first-open time and the clock
 * in a zone with a daylight-saving change, then reads AppSetting.useDay.
 */
package com.simple.business.discovery.daily

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.quests.TestClock
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.simple.Host
import com.simple.R
import com.simple.business.discovery.DiscoveryScreens
import com.simple.common.AppSetting
import com.simple.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DailyDetailsFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = Host.startServer()
    }

    @Test
    fun moreOpensTheDailyListWhichLoadsASecondPageAndThenEnds() {
        val (main, list) = DiscoveryScreens.discoveryTab()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.more_button).performClick()
        val details = DiscoveryScreens.openStarted(main)
        val grid = details.findViewById<RecyclerView>(R.id.grid)
        val adapter = grid.adapter!!
        // Items of any other view type, such as month headers, are left out, so the figure is the
        // number of pictures shown.
        val days = { (0 until adapter.itemCount).count { adapter.getItemViewType(it) == DailyDetailsAdapter.VIEW_TYPE_DAY } }
        assertTrue(DiscoveryScreens.settle { days() == 30 })
        // month headers sit among the pictures
        assertTrue(adapter.getItemViewType(0) == DailyDetailsAdapter.VIEW_TYPE_MONTH)

        val refresh = details.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // at the end of the list, a finger pulls it further up
        grid.scrollToPosition(adapter.itemCount - 1)
        DiscoveryScreens.idle()
        DiscoveryScreens.dragUp(refresh)
        // 30 from the first page and 4 more from the second.
        assertTrue(DiscoveryScreens.settle { days() == 34 })
        // the stand-in has 34: the short second page ends the paging
        DiscoveryScreens.settle { !refresh.isLoading }
        // autoLoadMore reports whether it started a load. False once loading has finished means
        // paging has ended.
        assertFalse(refresh.autoLoadMore())
    }

    @Test
    fun aFullPageHoldingAPictureTheAppDoesNotShowStillLoadsTheNext() {
        // a stand-in whose sixth daily picture is of a type the app leaves out
        val data = Files.createTempDirectory("standin").toFile()
        File("stubs/server/data").copyRecursively(data)
        val daily = File(data, "daily.json")
        // The replace matches only this exact text, line break and two-space indent included. If
        // it matches nothing, the file is unchanged and the counts stay 30 and 34.
        daily.writeText(daily.readText().replace("\"id\": \"daily_006\",\n  \"type\": 1", "\"id\": \"daily_006\",\n  \"type\": 2"))
        Host.stopServer()
        System.setProperty(StandInServer.DATA_PROPERTY, data.path)
        Host.startServer()
        try {
            val (main, list) = DiscoveryScreens.discoveryTab()
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.more_button).performClick()
            val details = DiscoveryScreens.openStarted(main)
            val grid = details.findViewById<RecyclerView>(R.id.grid)
            val adapter = grid.adapter!!
            val days = { (0 until adapter.itemCount).count { adapter.getItemViewType(it) == DailyDetailsAdapter.VIEW_TYPE_DAY } }
            // One fewer than 30: the changed picture is dropped from a page the server still sends
            // full. The next page must load anyway, giving 33.
            assertTrue(DiscoveryScreens.settle { days() == 29 })
            grid.scrollToPosition(adapter.itemCount - 1)
            DiscoveryScreens.idle()
            DiscoveryScreens.dragUp(details.findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            assertTrue(DiscoveryScreens.settle { days() == 33 })
        } finally {
            Host.stopServer()
            System.clearProperty(StandInServer.DATA_PROPERTY)
            Host.startServer()
            // Deleted only after the server reading it has stopped.
            data.deleteRecursively()
        }
    }

    @Test
    @Config(instrumentedPackages = [TestClock.SETTINGS])
    fun theDaysOfUseCountCalendarDaysAcrossTheClocksGoingForward() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val noon = { day: Int -> Calendar.getInstance().apply { clear(); set(2027, Calendar.MARCH, day, 12, 0) }.timeInMillis }
            // first opened on Saturday; the clocks go forward early on Sunday 14 March
            AppSetting.getKV().encode("KEY_FIRST_OPEN_TIME", noon(13))
            SystemClock.setCurrentTimeMillis(noon(15))
            // Noon to noon two days later spans 47 hours here, since the change skips an hour.
            // Dividing 47 by 24 would give 1, while the expected 2 counts calendar days.
            assertEquals(2, AppSetting.useDay)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
