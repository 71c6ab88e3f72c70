package com.simple

import android.content.Intent
import android.os.IBinder
import com.liulishuo.filedownloader.services.FileDownloadService
import com.simple.standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, shared by the start command (AppStart) and the tests: what the system does for
 * the app on a device and Robolectric does not. The stand-in game server that the app's setting
 * points at, and the binding of FileDownloader's download service (Robolectric creates no service
 * on bind: it connects a null binder unless one is registered for the component).
 */
object Host {

    /**
     * The download service runs in a process of its own, which outlives the app's: one for all the
     * tests of a JVM (a second one would take over the library's message flow, which a JVM shares).
     */
    private var downloadService: IBinder? = null

    fun startServer() {
        StandInServer.start(0)
        System.setProperty(StandInServer.HOST_PROPERTY, StandInServer.baseUrl())
    }

    fun stopServer() = StandInServer.stop()

    /** Binds the download service that the app's manifest declares, as the system binds it; once the app is created. */
    fun bindDownloadService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FileDownloadService.SeparateProcessService::class.java)
        val binder = downloadService ?: Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java, intent)
            .create().get().onBind(intent).also { downloadService = it }
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, binder)
    }
}
