/*
 * Robolectric tests for the library screen of MainActivity, fed by StandInServer, which the
 * companion starts on a port that stays the same across test classes. `noLibraryYet` clears
 * LibraryRepository's memory and file caches and the database, so each test loads the library
 * anew. `startLibrary` waits for the category tabs to appear. The helpers find the current page's
 * grid by matching the pager title against each detail fragment's arguments, then poll its
 * RecyclerView. `settle` alternates looper time with short sleeps so that network results can
 * arrive. The tests cover categories, category switching, favourites, opening and unlocking
 * pictures, card visibility, paging, closing during the intro, cache-file freshness and the
 * offline assets.
 */
package com.simple.business.library

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.simple.R
import com.simple.business.game.difficulty.DifficultyActivity
import com.simple.business.main.MainActivity
import com.simple.business.me.JigsawCache
import com.simple.common.ads.AdsManager
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.http.LibraryResponse
import com.simple.common.widget.ScrollableViewPager
import com.simple.standin.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryFragmentTest {

    companion object {
        /** The app reads its host once per sandbox, so the server keeps a port an earlier class gave it. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reuses the port an earlier class recorded in the host property; with none recorded,
            // 0 lets the server pick one. The property is then set to the server's base URL for
            // later classes.
            StandInServer.start(System.getProperty(StandInServer.HOST_PROPERTY)?.let { URI(it).port } ?: 0)
            System.setProperty(StandInServer.HOST_PROPERTY, StandInServer.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noLibraryYet() {
        LibraryRepository.setCachedLibrary(null)
        LibraryRepository.getCacheFile().delete()
        JigsawDatabase.getInstance(app).clearAllTables()
    }

    /** Runs the main looper (its clock too) until [done] holds, at most about eight seconds. */
    private fun settle(done: () -> Boolean): Boolean {
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(30)
        }
        return done()
    }

    private fun startLibrary(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tabs appear only once the category list has arrived.
        assertTrue("library tabs", settle { tabs(activity).tabCount > 0 })
        return activity
    }

    private fun tabs(activity: MainActivity) = activity.findViewById<TabLayout>(R.id.tab_layout)
    /**
     * Each name comes from the `normal_tab` text inside the tab's custom view, not from the tab's
     * own text.
     */
    private fun tabNames(activity: MainActivity) = (0 until tabs(activity).tabCount)
        .map { tabs(activity).getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.normal_tab).text.toString() }

    /** The image grid of the pager's current page. */
    private fun grid(activity: MainActivity): View {
        val pager = activity.findViewById<ScrollableViewPager>(R.id.library_pager)
        val library = activity.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().first()
        val id = (pager.adapter as LibraryCategoryPagerAdapter).getPageTitle(pager.currentItem)
        // A page is matched by its title appearing as `"name":"<title>"` in the fragment's JSON
        // argument; the first match wins, and `first` throws if none matches.
        return library.childFragmentManager.fragments.filterIsInstance<LibraryCategoryDetailsFragment>()
            .first { it.requireArguments().getString("params_extra")!!.contains("\"name\":\"$id\"") }.requireView()
    }

    private fun images(grid: View) = grid.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    private fun thumbnail(grid: View, position: Int): View {
        val list = grid.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the row is bound, since a freshly switched or scrolled list may not have
        // laid it out yet.
        settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.thumbnail)
    }

    /** A finger down and up on the thumbnail, as ThumbnailView's press animation takes clicks. */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The up event comes 50 ms after the down, and idling afterwards runs the click the press
        // animation posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * `nextStartedActivity` removes the intent it returns, so each started screen is read only
     * once; anything other than DifficultyActivity gives null.
     */
    private fun openedImage(activity: MainActivity): String? = shadowOf(activity).nextStartedActivity
        ?.takeIf { it.component?.className == DifficultyActivity::class.java.name }
        ?.getStringExtra("param_jigsaw_image")

    @Test
    fun libraryShowsServerCategoriesSwitchesCategoryAndOpensPictures() {
        val activity = startLibrary()
        assertEquals(listOf("New", "Animals", "Nature", "City", "Food"), tabNames(activity))
        assertTrue(settle { images(grid(activity)) == 80 })
        val shown = thumbnail(grid(activity), 0).findViewById<ImageView>(R.id.base_image)
        assertTrue("thumbnail from the server", settle {
            // Loaded means a bitmap, either directly or as the second layer of a cross-fade.
            shown.drawable.let { it is BitmapDrawable || (it as? TransitionDrawable)?.getDrawable(1) is BitmapDrawable }
        })

        // The gallery button opens a category sheet; row 2 is Nature, the third tab, so the pager
        // moves to item 2 and shows that category's 22 pictures.
        activity.findViewById<View>(R.id.library_gallery).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        sheet.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(settle { images(grid(activity)) == 22 })
        assertEquals(2, activity.findViewById<ScrollableViewPager>(R.id.library_pager).currentItem)

        // Nature holds lib_002, lib_006, lib_010 (a video picture)...; the heart marks a favourite.
        thumbnail(grid(activity), 1).findViewById<View>(R.id.favorite_iv).performClick()
        assertTrue(JigsawCache.isFavorite("lib_006"))
        tap(thumbnail(grid(activity), 0))
        assertTrue(openedImage(activity)!!.contains("\"id\":\"lib_002\""))

        // A locked picture plays the reward video (the ad stand-in), then opens unlocked.
        assertTrue(settle { AdsManager.isLoaded("rewardVideo") })
        tap(thumbnail(grid(activity), 2))
        // Right after the tap nothing has opened yet; `peekNextStartedActivity` then waits without
        // consuming the intent that the video's end starts.
        assertEquals(null, openedImage(activity))
        assertTrue(settle { shadowOf(activity).peekNextStartedActivity() != null })
        val unlocked = openedImage(activity)!!
        assertTrue(unlocked.contains("\"id\":\"lib_010\"") && unlocked.contains("\"isUnlock\":true"))
    }

    @Test
    fun aThumbnailCardShowsOnceItsPictureHasLoadedNotWithThePlaceholder() {
        val activity = startLibrary()
        assertTrue(settle { images(grid(activity)) == 80 })
        val list = grid(activity).findViewById<RecyclerView>(R.id.recyclerView)
        val loaded = { v: ImageView -> v.drawable.let { it is BitmapDrawable || (it as? TransitionDrawable)?.getDrawable(1) is BitmapDrawable } }
        val cards = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.inner_parent) } }
        // a swipe down the grid binds pictures that have not been fetched yet
        list.scrollBy(0, list.height * 2)
        val loading = cards().filter { !loaded(it.findViewById(R.id.base_image)) }
        assertTrue(loading.isNotEmpty())
        // Cards still waiting for their pictures are INVISIBLE, not GONE, so they keep their place
        // in the grid.
        assertTrue(loading.all { it.visibility == View.INVISIBLE })
        assertTrue(settle { cards().all { it.visibility == View.VISIBLE && loaded(it.findViewById(R.id.base_image)) } })
    }

    /** Scrolls the grid to its end and drags on past it, as a user does to load more. */
    private fun pullPastTheEnd(grid: View) {
        val list = grid.findViewById<RecyclerView>(R.id.recyclerView)
        // After reaching the last item, the finger moves up from y 400 to 100 in ten 30-pixel
        // steps 16 ms apart, then lifts at 200 ms.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = grid.findViewById<View>(R.id.refreshLayout)
        val t = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        for (i in 1..10) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100f, 400f - i * 30, 0))
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 100f, 0))
    }

    @Test
    fun pullingPastTheEndLoadsTheNextPageUntilAnEmptyPageEndsPaging() {
        val activity = startLibrary()
        assertTrue(settle { images(grid(activity)) == 80 })
        pullPastTheEnd(grid(activity))
        // The second page adds 8 pictures to the first 80.
        assertTrue(settle { images(grid(activity)) == 88 })
        val refresh = grid(activity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Waits for the load to finish before the second pull, so that pull starts from idle.
        assertTrue(settle { refresh.state == RefreshState.None })
        pullPastTheEnd(grid(activity))
        assertTrue(settle { refresh.state == RefreshState.None })
        assertEquals(88, images(grid(activity)))
        // The empty page ends paging, so the count stays at 88 and another load is refused.
        assertFalse(refresh.autoLoadMore())
    }

    /** The screen closes while its intro still plays, at once or a moment later, with the library already loaded once. */
    @Test
    fun leavingBeforeTheIntroEndsRunsNothingOnTheClosedLibrary() {
        ShadowChoreographer.setPaused(true) // frames only as the clock moves, so the intro takes its time
        // Loads the library once beforehand, so the screen opens with a cached library in memory.
        LibraryRepository.loadLibrary { }
        assertTrue(settle { LibraryRepository.getCachedLibrary() != null })
        // The screen is destroyed once with no looper time at all and once after 1.5 s.
        for (stay in listOf(0L, 1500L)) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stay))
            controller.pause().stop().destroy()
            // A predicate that never holds runs the full eight seconds, so any work still queued
            // for the destroyed screen runs and would fail the test if it touched it.
            settle { false }
        }
    }

    @Test
    fun cacheFileServesOnlyOnTheDayItWasWritten() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3)) // the app's clock starts at 1970-01-01
        val file = LibraryRepository.getCacheFile()
        // A one-category library that can only have come from this file.
        file.writeText("{\"categoryList\":[{\"id\":\"x\",\"name\":\"Cached\",\"resource\":\"\"}]}")
        // Timestamped with the app's current clock, so the file counts as today's and is served
        // instead of the server's data.
        file.setLastModified(ShadowSystem.currentTimeMillis())
        var loaded: LibraryResponse? = null
        LibraryRepository.loadLibrary { loaded = it }
        assertTrue(settle { loaded != null })
        assertEquals("Cached", loaded!!.categoryList.single().name)

        // Clearing the memory copy makes the next load consult the file again.
        LibraryRepository.setCachedLibrary(null)
        // Two days old, so the file is ignored; the server's five categories load and are written
        // back to the file.
        file.setLastModified(ShadowSystem.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
        loaded = null
        LibraryRepository.loadLibrary { loaded = it }
        assertTrue(settle { loaded != null })
        assertEquals(5, loaded!!.categoryList.size)
        assertTrue(settle { file.readText().contains("\"Animals\"") })
    }

    @Test
    fun withTheServerDownTheAssetsFillTheLibraryAndItsNewGrid() {
        // The port is kept so that `finally` can restart the server where the app, which reads its
        // host once, still looks for it, even if the test fails.
        val port = URI(StandInServer.baseUrl()).port
        StandInServer.stop()
        try {
            val activity = startLibrary()
            // With no server, the bundled assets give three categories and six pictures in the New
            // grid.
            assertEquals(listOf("New", "Animals", "Nature"), tabNames(activity))
            assertTrue(settle { images(grid(activity)) == 6 })
        } finally {
            StandInServer.start(port)
        }
    }
}
