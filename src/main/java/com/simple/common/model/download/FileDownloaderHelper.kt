package com.simple.common.model.download

import android.app.Application
import com.liulishuo.filedownloader.FileDownloader

/**
 * Sets up FileDownloader from Application.onCreate, so DownloadUtil can create download tasks and
 * the library's download service (process ":filedownloader") finds its setup when it starts.
 */
object FileDownloaderHelper {

    fun initInDownloadProcess(app: Application) {
        FileDownloader.setupOnApplicationOnCreate(app)
    }
}
