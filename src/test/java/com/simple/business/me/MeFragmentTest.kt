/*
 * Drives the Me tab of the main screen against a seeded Room database. Before each test the
 * database, the JigsawCache loaded flag and the last-edit key are reset, and one unfinished, one
 * finished and one favourite picture are stored; after each test the same state is cleared again.
 * start opens the launcher activity, switches to Me and waits until the cache reports it has
 * loaded. pageIds selects a tab and reads picture ids back from the row tags. Time moves only
 * through settle and settleUntil, which step the main looper in 100 ms slices while Choreographer
 * frames are paused.
 */
package com.simple.business.me

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.simple.Host
import com.simple.R
import com.simple.business.discovery.DiscoveryScreens
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.main.MainActivity
import com.simple.business.setting.SettingActivity
import com.simple.common.AppSetting
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.UserMoneyView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = JigsawDatabase.getInstance(app).jigsawDao
    /**
     * Lets close tear down whatever activity start built last; it is null when a test never calls
     * start or has already torn its activity down.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Played part-way, finished, and one favourite: rows as the puzzle save and the heart write them. */
    @Before
    fun seed() {
        // frames only as the test moves the clock, so the tip's timing can be watched
        ShadowChoreographer.setPaused(true)
        JigsawDatabase.getInstance(app).clearAllTables()
        // Cleared so that start's wait on isLoaded passes only after the cache has reloaded the
        // rows seeded here.
        JigsawCache.setLoaded(false)
        dao.insert(picture("me_unfinished").apply { percent = 0.4f })
        dao.insert(picture("me_finished").apply { percent = 1f })
        dao.insert(FavoriteImage.createFrom(picture("me_favourite")))
        // Names me_unfinished, with a "_false" suffix, as the last edited picture; the tip test
        // shows that a finished id, or the "_true" suffix, leaves the tip hidden.
        AppSetting.getKV().encode("KEY_LAST_EDIT_IMAGE_ID", "me_unfinished_false")
    }

    private fun picture(id: String) =
        JigsawImage(id = id, isUnlock = true, resource = "/files/lib_001.png", thumbnail = "/files/lib_001_t.png")

    /** Leaves no pictures behind for other tests, which share Room, the cache and the settings store. */
    @After
    fun close() {
        // The ?. chain skips teardown when no controller exists, as after the tip test, which
        // destroys its own activities and nulls the field.
        controller?.pause()?.stop()?.destroy()
        JigsawDatabase.getInstance(app).clearAllTables()
        JigsawCache.setLoaded(false)
        AppSetting.getKV().remove("KEY_LAST_EDIT_IMAGE_ID")
    }

    @Test
    fun meTabListsEachPictureOnItsPageWithTipVideoDiamondsAndSettings() {
        val activity = start()
        val tip = activity.findViewById<View>(R.id.un_finish_tip)
        // The tip appears only after timed steps, so the clock is stepped until it is visible
        // rather than checked at once.
        settleUntil { tip.visibility == View.VISIBLE }
        assertEquals("the tip waits for the bottom bar", 0f, activity.findViewById<View>(R.id.bottom_bar).translationY)
        assertEquals(listOf("me_unfinished"), pageIds(activity, 0))
        assertEquals(listOf("me_finished"), pageIds(activity, 1))
        assertEquals(listOf("me_favourite"), pageIds(activity, 2))

        tip.performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditImageActivity::class.java.name, edit.component!!.className)
        // The edit screen gets the picture as a string extra that contains its quoted id, which
        // shows the tip opened the last edited picture.
        assertTrue(edit.getStringExtra("param_jigsaw_image")!!.contains("\"me_unfinished\""))

        val before = UserProxy.diamond
        val wallet = me(activity).requireView().findViewById<UserMoneyView>(R.id.vip_count_view)
        wallet.performClick()
        // The wallet tap opens a dialog whose action button is not enabled right away, so the test
        // waits until it can be clicked.
        val watch = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action)
        settleUntil { watch.isEnabled }
        watch.performClick()
        // The reward arrives later; once the balance moves, another second lets the wallet view
        // finish counting. For example, 50 before must read 60 both in UserProxy and in the view's
        // private curCoinCount, which is read here by reflection.
        settleUntil { UserProxy.diamond != before }
        settle(1000)
        assertEquals(before + 10, UserProxy.diamond)
        assertEquals(before + 10, UserMoneyView::class.java.getDeclaredField("curCoinCount").run {
            isAccessible = true
            getInt(wallet)
        })

        me(activity).requireView().findViewById<View>(R.id.ib_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDiamondSheetsTurningRaysStopOnceItIsClosed() {
        val activity = start()
        me(activity).requireView().findViewById<UserMoneyView>(R.id.vip_count_view).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val rays = sheet.findViewById<View>(R.id.dialog_ray)
        // While the sheet is open the rays turn. After cancel and 500 ms the angle is sampled, and
        // a further second of clock must leave it unchanged.
        settle(500)
        sheet.findViewById<View>(R.id.toolbarCancel).performClick()
        settle(500)
        val angle = rays.rotation
        settle(1000)
        assertEquals(angle, rays.rotation)
    }

    @Test
    fun aPictureSavedCompleteMovesFromUnfinishedToFinished() {
        val activity = start()
        // The same row is stored again with percent 1 and the save event is posted, as a finished
        // save does. The open fragment must then move the picture, and the finished page lists it
        // ahead of me_finished.
        val image = dao.findById("me_unfinished")!!.apply { percent = 1f }
        dao.insert(image)
        EventBus.getDefault().post(JigsawImageSaveFinishEvent(image))
        settle(300)
        assertEquals(emptyList<String>(), pageIds(activity, 0))
        assertEquals(listOf("me_unfinished", "me_finished"), pageIds(activity, 1))
    }

    @Test
    fun aPictureDeletedFromItsProgressDialogLeavesTheList() {
        val activity = start()
        // Delete asks for confirmation first; after yes, the picture must be gone from the list
        // and from Room.
        progressSheet(activity, 0).findViewById<View>(R.id.deleteButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesButton).performClick()
        settle(300)
        assertEquals(emptyList<String>(), pageIds(activity, 0))
        assertEquals(null, dao.findById("me_unfinished"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun aFinishedPicturesSheetShowsTheWatermarkButtonOnTheCoverAndEveryRowOnScreen() {
        val activity = start()
        val sheet = progressSheet(activity, 1)
        settle(500)
        val watermark = sheet.findViewById<View>(R.id.imageRemoveWatermark)
        assertEquals(View.VISIBLE, watermark.visibility)
        // The watermark button must sit on the cover with matching bottoms, and the delete button
        // must end within the window's height.
        assertEquals(sheet.findViewById<View>(R.id.imageCover).bottom, watermark.bottom)
        val delete = sheet.findViewById<View>(R.id.deleteButton)
        val at = IntArray(2).also { delete.getLocationOnScreen(it) }
        assertTrue(at[1] + delete.height <= activity.window.decorView.height)
    }

    @Test
    fun aFavouriteAddedElsewhereShowsAndARemovedOneLeavesTheList() {
        val activity = start()
        // A favourite toggled in through the cache appears at once and is listed ahead of the
        // seeded one.
        JigsawCache.toggleFavorite(FavoriteImage.createFrom(picture("me_favourite-2")))
        assertEquals(listOf("me_favourite-2", "me_favourite"), pageIds(activity, 2))

        val list = shownPage(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row is found by its FavoriteImage tag rather than by position.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it.tag as? FavoriteImage)?.id == "me_favourite" }
        row.findViewById<View>(R.id.ib_favorite).performClick()
        assertEquals(listOf("me_favourite-2"), pageIds(activity, 2))
        // Removing the heart also deletes the favourite row from Room.
        assertEquals(listOf("me_favourite-2"), dao.getAllForFavorite().map { it.id })
    }

    @Test
    fun theTipShowsForTheLastEditedUnfinishedPictureOnly() {
        // Each pass sets the key before start and waits 8 s, long enough for a delayed tip to
        // appear. It then destroys the activity and nulls the controller so close does not tear it
        // down a second time.
        for (lastEdit in listOf("me_finished_false", "me_unfinished_true")) {
            AppSetting.getKV().encode("KEY_LAST_EDIT_IMAGE_ID", lastEdit)
            val activity = start()
            settle(8000)
            assertEquals(lastEdit, View.GONE, activity.findViewById<View>(R.id.un_finish_tip).visibility)
            controller!!.pause().stop().destroy()
            controller = null
        }
    }

    /** The start command's launcher activity, then the Me button of the bottom bar. */
    private fun start(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller!!.get()
        activity.findViewById<View>(R.id.item_me).findViewById<View>(R.id.click_target).performClick()
        settleUntil { JigsawCache.isLoaded() }
        return activity
    }

    /** Taps the first picture of the Me page [page]; the sheet opens at most once a second (wall clock). */
    private fun progressSheet(activity: MainActivity, page: Int): android.app.Dialog {
        // Called for its side effect: it selects the page and lets its list settle.
        pageIds(activity, page)
        // The sheet's once-a-second guard uses the wall clock, which the looper steps do not move,
        // so the test really sleeps.
        Thread.sleep(1100)
        val list = shownPage(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Opens the first row tagged as a JigsawImage; the returned dialog is the latest one
        // shown.
        DiscoveryScreens.tap((0 until list.childCount).map { list.getChildAt(it) }.first { it.tag is JigsawImage })
        return ShadowDialog.getLatestDialog()
    }

    private fun me(activity: MainActivity) = activity.supportFragmentManager.fragments.first { it is MeFragment }

    private fun shownPage(activity: MainActivity): Fragment =
        me(activity).childFragmentManager.fragments.first { it.userVisibleHint }

    /** Selects the Me tab's page as a tap on its tab does, and reads the pictures its list shows. */
    private fun pageIds(activity: MainActivity, page: Int): List<String> {
        me(activity).requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(page)!!.select()
        settle(300)
        val list = shownPage(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Rows whose tag is neither picture type are skipped.
        return (0 until list.childCount).mapNotNull {
            when (val tag = list.getChildAt(it).tag) {
                is JigsawImage -> tag.id
                is FavoriteImage -> tag.id
                else -> null
            }
        }
    }

    private fun settle(millis: Long) {
        // Uses millis / 100 whole steps: 300 gives three steps and anything under 100 gives none.
        // The short real sleeps let background threads progress between steps.
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun settleUntil(done: () -> Boolean) {
        // Allows at most 150 steps, or 15 s of looper time, and then fails with "timed out" if the
        // condition still does not hold.
        repeat(150) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }
}
