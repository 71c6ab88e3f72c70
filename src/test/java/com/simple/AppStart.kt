package com.simple

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.simple.business.main.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): starts the stand-in server, lets Robolectric create App from the
 * manifest, binds the download service as the system would (Host), launches the launcher activity,
 * and for each bottom bar page writes a PNG of the screen to target/start/ and prints the texts on
 * it. Not a test: surefire runs it only when named (mvn -B test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    @Test
    fun start() {
        // Robolectric's clock starts in 1970; the app's daily pictures and caches go by the real date.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli())
        val app = RuntimeEnvironment.getApplication()
        Host.bindDownloadService()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val pages = listOf("library" to null, "discovery" to R.id.item_daily, "me" to R.id.item_me)
        for ((name, item) in pages) {
            if (item != null) {
                activity.findViewById<View>(item).findViewById<View>(R.id.click_target).performClick()
            }
            settle()
            val root = activity.window.decorView
            // A device draws the window every frame: Glide's cross-fades start at a first draw and
            // have run before anyone looks. Draw once as a frame would, let the fades run, then capture.
            draw(root)
            settle()
            val bitmap = draw(root)
            val out = File("target/start/main-$name.png").apply { parentFile!!.mkdirs() }
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== $name page: ${out.path}")
            texts(root).forEach { println("  $it") }
        }
    }

    /** Runs the main looper while the app's background work (server calls, image loads) lands. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun draw(root: View): Bitmap =
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE || !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
