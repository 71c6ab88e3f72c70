/*
 * Fetches a file for a URL into a given local file, copying it from the app's bundled "image/"
 * assets when its last URL segment names one and otherwise downloading it with FileDownloader.
 * Calls for the same resolved URL share one transfer: callbackMap collects their listeners while
 * it runs. Both paths notify every collected listener and then drop the entry, so the next call
 * for that URL starts a new transfer. The asset path copies on an IO thread and reports on the
 * main thread.
 */
package com.simple.common.model.download

import io.reactivex.rxjava3.schedulers.Schedulers
import android.text.TextUtils
import app.json.AssetLister
import app.json.StreamUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.simple.App
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.simple.common.rx.CallbackObserver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object DownloadUtil {

    /**
     * Keyed by the resolved serverUrl; an entry exists only while that transfer is running. A
     * HashSet notifies a listener added twice only once.
     */
    private val callbackMap = HashMap<String, HashSet<DownloadListener>>()
    /**
     * Filled once when the object is first used. Entries lose their "image/" prefix, so
     * "image/cat.png" is stored as "cat.png" and can be compared with a URL's last segment.
     */
    private val assetsFileNameList = ArrayList<String>()

    init {
        // Throws if App.getInstance() is still null when DownloadUtil is first touched.
        AssetLister.listAssets(App.getInstance()!!).forEach {
            assetsFileNameList.add(it.replace("image/", ""))
        }
    }

    fun download(url: String, file: File?, callback: DownloadListener) {

        // Returns without calling the callback, so the caller gets no completion or error.
        if (file == null || TextUtils.isEmpty(url)) {

            return
        }

        val fileName = url.split("/").last()
        val serverUrl = if (assetsFileNameList.contains(fileName)) {
            "file:///android_asset/image/$fileName"
        } else url

        // a download for this url is already running, only register the callback
        if (callbackMap.containsKey(serverUrl)) {

            callbackMap[serverUrl]!!.add(callback)
            return
        }

        // The listener set is registered before the transfer starts, so callbacks from either path
        // find it.
        callbackMap[serverUrl] = HashSet<DownloadListener>().apply {

            add(callback)
        }

        file.parentFile?.mkdirs()

        when {

            serverUrl.startsWith("file:///android_asset/") -> {

                downloadFromAssets(serverUrl, file)
            }

            else -> {

                downloadFromInternet(serverUrl, file)
            }
        }
    }

    private fun downloadFromAssets(serverUrl: String, file: File) {

        // The empty string only triggers one emission; the copy runs in map on the IO scheduler.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map {

                    val context = App.getInstance()!!
                    // Leaves the asset path, for example "image/cat.png".
                    val fileName = serverUrl.replace("file:///android_asset/", "")

                    try {

                        val inputStream: InputStream = context.assets.open(fileName)
                        StreamUtils.copy(inputStream, FileOutputStream(file))
                    } catch (e: Exception) {

                        e.printStackTrace()
                        // A failed copy yields false, which onNext reports as an IOException
                        // instead of going to onError.
                        false
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CallbackObserver<Boolean>() {
                    // Reached only by errors thrown outside the try, such as a null App instance.
                    override fun onError(e: Throwable) {

                        callbackMap[serverUrl]?.forEach {

                            it.error(null, e)
                        }

                        callbackMap.remove(serverUrl)
                    }

                    override fun onNext(t: Boolean) {

                        callbackMap[serverUrl]?.forEach {

                            // There is no BaseDownloadTask for an asset copy, so listeners get
                            // null.
                            if (t) it.completed(null) else it.error(null, IOException("Copy failed: $serverUrl"))
                        }

                        callbackMap.remove(serverUrl)
                    }
                })
    }

    private fun downloadFromInternet(serverUrl: String, file: File) {

        FileDownloader.getImpl()
                .create(serverUrl)
                .setPath(file.absolutePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun warn(task: BaseDownloadTask) {
                    }

                    // Progress is forwarded without removing the entry, since the transfer is
                    // still running.
                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                        callbackMap[serverUrl]?.forEach {

                            it.progress(task, soFarBytes, totalBytes)
                        }
                    }

                    override fun completed(task: BaseDownloadTask) {

                        callbackMap[serverUrl]?.forEach {

                            it.completed(task)
                        }

                        // Removed after notifying, so a download() call from inside a callback
                        // still only joins the finished set.
                        callbackMap.remove(serverUrl)
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {

                        callbackMap[serverUrl]?.forEach {

                            it.error(task, e)
                        }

                        callbackMap.remove(serverUrl)
                    }
                })
                .start()
    }

    fun clearCallback(serverUrl: String?) {

        serverUrl ?: return
        // Drops every listener for that URL; the running transfer continues but notifies no one,
        // and the next call starts a fresh download. Resolved as download() keys the map.
        val fileName = serverUrl.split("/").last()
        callbackMap.remove(if (assetsFileNameList.contains(fileName)) "file:///android_asset/image/$fileName" else serverUrl)
    }

    /**
     * Default no-op listener: callers override only what they need. The task parameters are
     * nullable because the asset path passes null.
     */
    open class DownloadListener : FileDownloadListener() {

        public override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        public override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        public override fun warn(task: BaseDownloadTask?) {
        }

        public override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        public override fun completed(task: BaseDownloadTask?) {

        }

        public override fun error(task: BaseDownloadTask?, e: Throwable) {

        }
    }

}
