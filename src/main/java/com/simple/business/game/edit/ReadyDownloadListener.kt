/*
 * Turns the download of an image's source archive into a ReadyCallback result: true when it
 * completes, false on error.
 */
package com.simple.business.game.edit

import com.liulishuo.filedownloader.BaseDownloadTask
import com.simple.business.game.edit.EditImageManager.ReadyCallback
import com.simple.common.model.download.DownloadUtil

class ReadyDownloadListener(private val callback: ReadyCallback) : DownloadUtil.DownloadListener() {
    override fun completed(task: BaseDownloadTask?) {
        callback.onReady(true)
    }

    override fun error(task: BaseDownloadTask?, e: Throwable) {
        callback.onReady(false)
    }
}
