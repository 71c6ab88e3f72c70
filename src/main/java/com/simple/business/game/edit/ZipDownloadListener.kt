/*
 * Once an archive download completes, extracts it on the io thread into a folder beside it, named
 * after the archive without ".zip", then deletes the archive and reports true on the main thread.
 * A download error or any failure during extraction reports false. For example, a download saved
 * as .../easy.zip ends up as the folder .../easy.
 */
package com.simple.business.game.edit

import app.json.StreamUtils
import com.simple.common.rx.CallbackObserver
import com.liulishuo.filedownloader.BaseDownloadTask
import com.simple.business.game.edit.EditImageManager.ReadyCallback
import com.simple.common.model.download.DownloadUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ZipDownloadListener(
    private val zipFile: File,
    private val callback: ReadyCallback
) : DownloadUtil.DownloadListener() {
    override fun completed(task: BaseDownloadTask?) {
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(UnzipFunction(zipFile))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UnzipObserver(callback))
    }

    override fun error(task: BaseDownloadTask?, e: Throwable) {
        callback.onReady(false)
    }

    class UnzipFunction(private val zipFile: File) : Function<String, Boolean> {
        @Throws(IOException::class)
        override fun apply(s: String): Boolean {
            // 解压缩
            val targetDir = File(zipFile.parentFile, zipFile.name.replace(".zip", ""))
            // Created before the loop so that top-level files have a folder to go into.
            targetDir.mkdirs()
            ZipFile(zipFile).use { zip ->
                val entries = zip.entries()
                var zipEntry: ZipEntry
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement()
                    // Directory entries are skipped; their folders are created by the per-file
                    // parent mkdirs.
                    if (zipEntry.isDirectory) continue
                    if (zipEntry.name.contains("MACOS")) continue
                    val target = File(targetDir, zipEntry.name)
                    // 跳过会写到解压目录之外的条目
                    if (!target.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) continue
                    // An entry in a subfolder needs that folder first.
                    target.parentFile?.mkdirs()
                    val inputStream = zip.getInputStream(zipEntry)
                    // copy reports a failed read or write by returning false.
                    if (!StreamUtils.copy(inputStream, FileOutputStream(target))) throw IOException(zipEntry.name)
                }
            }
            // Reached only after every entry was written and use has closed the ZipFile. If
            // extraction throws, the archive stays on disk and UnzipObserver.onError reports
            // false.
            zipFile.delete()
            return true
        }
    }

    class UnzipObserver(private val callback: ReadyCallback) : CallbackObserver<Boolean>() {
        /**
         * The mapped value is ignored; reaching onNext already means extraction finished.
         */
        override fun onNext(aBoolean: Boolean) {
            callback.onReady(true)
        }

        override fun onError(throwable: Throwable) {
            callback.onReady(false)
        }
    }
}
