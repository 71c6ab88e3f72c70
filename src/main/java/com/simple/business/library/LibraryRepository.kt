/*
 * Supplies the library data through a callback, trying in turn an in-memory copy, a cache file
 * modified today, and a remote request. A successful remote response is kept in memory and written
 * to the cache file in the background; when no cache file exists and the remote request fails, the
 * bundled asset copy is used instead. File and asset loads run on the io scheduler, and every
 * result reaches the callback on the main thread, where null means nothing could be loaded.
 */
package com.simple.business.library

import android.annotation.SuppressLint
import android.text.format.DateUtils
import com.simple.App
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.http.LibraryResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

@SuppressLint("CheckResult")
object LibraryRepository {
    fun interface LibraryCallback {
        fun onLibraryLoaded(libraryResponse: LibraryResponse?)
    }

    private var cachedLibrary: LibraryResponse? = null
    /**
     * Only the remote request is held here, so cancelSubscription can dispose it; file and asset
     * loads are not tracked.
     */
    private var subscription: Disposable? = null

    /**
     * This file is written by LibraryFileWriter and read by LibraryCacheLoader.
     */
    private fun cacheFile(): File = File(App.getInstance()!!.filesDir, "library")

    fun getCacheFile(): File = cacheFile()

    fun getCachedLibrary(): LibraryResponse? = cachedLibrary

    fun setCachedLibrary(libraryResponse: LibraryResponse?) {
        cachedLibrary = libraryResponse
    }

    /**
     * Stops a request still pending from an earlier load before a new one starts.
     */
    fun prepare() = cancelSubscription()

    fun cancelSubscription() {
        try {
            subscription?.dispose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        subscription = null
    }

    @SuppressLint("CheckResult")
    private fun fetchRemote(callback: LibraryCallback?) {
        // On success the data becomes the in-memory copy and the callback fires at once, without
        // waiting for the background write; on any error the callback gets null. If
        // getLibraryData() returns null, no request is made and the callback is never called.
        subscription = RetrofitHelper.createRequest().getLibraryData()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response ->
                cachedLibrary = response.data
                Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(LibraryFileWriter(cachedLibrary!!))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LibraryWriteSubscriber())
                callback?.onLibraryLoaded(response.data)
            }, {
                callback?.onLibraryLoaded(null)
            })
    }

    /**
     * A stale cache file leads straight to fetchRemote with the caller's callback, so a failed
     * request in that case yields null rather than the asset copy.
     */
    fun loadLibrary(callback: LibraryCallback) {
        if (cachedLibrary != null) {
            callback.onLibraryLoaded(cachedLibrary)
            return
        }
        val cacheFile = cacheFile()
        if (!cacheFile.exists()) {
            fetchRemote(object : LibraryCallback {
                override fun onLibraryLoaded(libraryResponse: LibraryResponse?) {
                    if (libraryResponse == null) {
                        // Remote request failed: fall back to the copy bundled in the assets
                        Observable.just("")
                            .subscribeOn(Schedulers.io())
                            .map(LibraryAssetLoader)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(LibraryAssetSubscriber(callback))
                    } else {
                        callback?.onLibraryLoaded(libraryResponse)
                    }
                }
            })
        } else {
            // The cached file is only reused on the day it was written
            if (DateUtils.isToday(cacheFile.lastModified())) {
                Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(LibraryCacheLoader)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LibraryCacheSubscriber(callback))
            } else {
                fetchRemote(callback)
            }
        }
    }
}
