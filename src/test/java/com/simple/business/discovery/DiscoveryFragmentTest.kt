package com.simple.business.discovery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.Host
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.common.model.discover.DiscoverItem
import com.simple.common.model.event.CollectionBuyFinishEvent
import com.simple.common.model.jigsaw.JigsawCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.text.format.DateUtils
import org.greenrobot.eventbus.EventBus

@RunWith(RobolectricTestRunner::class)
class DiscoveryFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = Host.startServer()
    }

    @Test
    fun tabShowsTheServersDailyPicturesBlindBoxesAndCollectionsAndCachesThem() {
        val (main, list) = DiscoveryScreens.discoveryTab()
        val daily = DiscoveryScreens.row(list, 0)
        // 20 served, 19 kept; the first (today's card) joins a second after the rest
        assertTrue(DiscoveryScreens.settle { daily.adapter!!.itemCount == 19 })
        assertEquals(9002, daily.adapter!!.getItemViewType(0))
        DiscoveryScreens.idle()
        DiscoveryScreens.tap(daily.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(EditImageActivity::class.java.name, DiscoveryScreens.startedScreen(main))
        assertEquals(2, DiscoveryScreens.row(list, 1).adapter!!.itemCount)
        val collections = DiscoveryScreens.row(list, 2)
        assertEquals(3, collections.adapter!!.itemCount)
        DiscoveryScreens.settle { collections.childCount > 0 }
        assertEquals("Ocean", collections.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        val cache = DiscoverRepository.cacheFile
        assertTrue(DiscoveryScreens.settle { cache.isFile && DateUtils.isToday(cache.lastModified()) })
    }

    @Test
    fun todaysCacheFileIsUsedAndAnOlderOneIsFetchedAgain() {
        DiscoveryScreens.discoveryTab()
        val cache = DiscoverRepository.cacheFile
        assertTrue(DiscoveryScreens.settle { cache.isFile })
        cache.writeText("""{"dailyList":[],"blindList":[],"collectionList":[{"id":"c","name":"Cached","color":"#FF0000"}]}""")
        var items: List<DiscoverItem>? = null
        val names = { i: List<DiscoverItem>? -> i?.get(2)?.collectionList?.map(JigsawCollection::name) }
        val record = object : DiscoverRepository.DiscoverDataCallback {
            override fun onDataLoaded(loaded: List<DiscoverItem>) { items = loaded }
        }
        DiscoverRepository.loadData(record)
        assertTrue(DiscoveryScreens.settle { items != null })
        assertEquals(listOf("Cached"), names(items))

        cache.setLastModified(cache.lastModified() - DateUtils.DAY_IN_MILLIS)
        items = null
        DiscoverRepository.loadData(record)
        assertTrue(DiscoveryScreens.settle { items != null })
        assertEquals(listOf("Ocean", "Garden", "Space"), names(items))
        assertTrue(DiscoveryScreens.settle { DateUtils.isToday(cache.lastModified()) })
    }

    @Test
    fun theDailyRowKeepsItsHeaderMarginWhenTheRowsAreRefreshed() {
        val (_, list) = DiscoveryScreens.discoveryTab()
        val margin = {
            val header = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.header_view)
            (header.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        }
        val first = margin()
        // a bought collection refreshes the rows, which binds the daily row's holder again
        EventBus.getDefault().post(CollectionBuyFinishEvent())
        DiscoveryScreens.idle()
        assertEquals(first, margin())
    }

    @Test
    fun aRecreatedViewOfTheTabIsSetUpAgain() {
        val (main, _) = DiscoveryScreens.discoveryTab()
        val fragment = main.supportFragmentManager.fragments.first { it is DiscoveryFragment }
        // the page's view goes and comes back while the fragment stays
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.item_list)
        assertTrue(DiscoveryScreens.settle { (list.adapter?.itemCount ?: 0) == 3 })
    }
}
