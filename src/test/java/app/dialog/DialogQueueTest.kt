package app.dialog

import android.os.Looper
import android.view.View
import com.simple.Host
import com.simple.business.me.JigsawCache
import com.simple.business.main.MainActivity
import com.simple.common.AppSetting
import com.simple.common.db.JigsawDatabase
import com.simple.common.dialog.RateUsDialog
import com.simple.common.model.event.ResultActivityFinishedEvent
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.R
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogQueueTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    private var controller: ActivityController<MainActivity>? = null

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(1000)
        return controller!!.get()
    }

    private fun settle(millis: Long) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun reshow() {
        controller!!.pause().resume()
        settle(500)
    }

    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun queuedDialogsShowOneAfterAnotherWhenTheMainScreenResumes() {
        val activity = start()
        val before = ShadowDialog.getShownDialogs().size
        DialogQueue.enqueue(RateUsDialog(activity))
        DialogQueue.enqueue(RateUsDialog(activity))
        reshow()
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        reshow()
        assertEquals("a second resume does not open the next one on top", before + 1, ShadowDialog.getShownDialogs().size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelButton).performClick()
        settle(500)
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelButton).performClick()
        settle(500)
        reshow()
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aFinishedResultQueuesRateUsOnceWhenFiveArePlayed() {
        val app = RuntimeEnvironment.getApplication()
        val dao = JigsawDatabase.getInstance(app).jigsawDao
        JigsawDatabase.getInstance(app).clearAllTables()
        JigsawCache.setLoaded(false)
        AppSetting.getKV().remove("KEY_SHOW_RATE_US_DLG2")
        for (i in 1..5) dao.insert(JigsawImage(id = "rate-$i", isUnlock = true, percent = 1f, _difficulty = 36, resource = "resource/r$i.png"))
        val activity = start()
        assertEquals(5, JigsawCache.finishedImages.size)
        val before = ShadowDialog.getShownDialogs().size
        EventBus.getDefault().post(ResultActivityFinishedEvent())
        EventBus.getDefault().post(ResultActivityFinishedEvent())
        reshow()
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelButton).performClick()
        settle(500)
        reshow()
        assertEquals("rate-us is queued once", before + 1, ShadowDialog.getShownDialogs().size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
