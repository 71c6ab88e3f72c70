/*
 * Application entry point that exposes the running instance statically, sets up app-wide services
 * in onCreate and counts started activities. The static accessors return null until onCreate
 * assigns the instance, and instance() throws until then. A lifecycle callback counts starts and
 * stops to detect a return from background and show an ad. onCreate also starts a background JSON
 * rebuild and runs a one-time cleanup of a diff cache directory for installs whose first version
 * code is below 22. It then syncs VIP state.
 */
package com.simple

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.support.multidex.MultiDex
import app.json.JsonHelper
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.download.FileDownloaderHelper
import com.simple.common.purchase.JigsawPurchase
import app.init.AppInitializer
import app.json.BackgroundTask
import util.FlagReader
import java.io.File

class App : Application() {

    companion object {
        @get:JvmName("instanceValue")
        var instance: App? = null
            private set

        @JvmStatic
        fun getInstance(): App? = instance

        fun instance(): App = instance!!

        @JvmStatic
        fun getContext(): Context? = instance

        @JvmStatic
        fun getAppContext(): Context? = instance

        /**
         * Cached result of FlagReader.read. It is null until isLowPerformanceDevice first runs,
         * then reused for the life of the process.
         */
        private var lowPerformanceDevice: Boolean? = null

        // Number of started activities
        private var activityCount = 0

        @JvmStatic
        fun getActivityCount(): Int = activityCount

        fun isLowPerformanceDevice(): Boolean {
            if (lowPerformanceDevice == null) {
                lowPerformanceDevice = FlagReader.read(instance)
            }
            return lowPerformanceDevice!!
        }
    }



    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so that classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this)
    }


    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/simple/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // Assigned before the initializers below, so any code they run that reads the companion
        // accessors sees this instance.
        instance = this

        AppInitializer.initialize(this)
        FileDownloaderHelper.initInDownloadProcess(this)
        AppSetting.init()
        AdsManager.init()
        FirebaseAnalyze.init(this)


        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            private var wasInBackground: Boolean = false


            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                activityCount++
                AppSetting.initLastOpenTime()
                // Only the 0-to-1 transition after every activity was stopped counts as a return
                // from background. For example, stopping A sets the flag at count 0, and starting
                // A again brings the count to 1, shows the ad once and clears the flag.
                if (activityCount == 1) {
                    if (wasInBackground) {
                        wasInBackground = false
                        AdsManager.showAdForBg2Fg(activity)
                    }
                }

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                activityCount--
                if (activityCount == 0) {
                    wasInBackground = true
                }

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })


        BackgroundTask.runInBackground(Runnable {
            JsonHelper.rebuild()

        }, null, null)

        // The persisted flag is written after the cleanup whatever its outcome, so this block runs
        // at most once per install.
        if (AppSetting.firstInstallVersionCode < 22 && !AppSetting.getKV().getBoolean("KEY_VERSION_13_TO_22", false)) {
            val applicationContext = instance!!
            val exist = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            var cacheDir: String? = null
            if (exist) {
                try {
                    cacheDir = applicationContext.getExternalFilesDir("")!!.path
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Falls back to internal storage when external storage is not mounted or
            // getExternalFilesDir failed.
            if (cacheDir == null) {
                cacheDir = applicationContext.filesDir.path
            }
            val diff = File(cacheDir, "diff")
            if (!diff.exists()) {
                diff.mkdirs()
            }
            try {
                // Deletes two levels: the children of each entry in diff, then the entry itself.
                // Any exception stops the pass and is only printed.
                if (diff.listFiles() != null) {
                    for (file in diff.listFiles()!!) {
                        for (child in file.listFiles()!!) {
                            child.delete()
                        }
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AppSetting.getKV().putBoolean("KEY_VERSION_13_TO_22", true)
        }
        JigsawPurchase.syncVIPState()

    }
}
