/*
 * Pages daily images from the server into a shared cache and gives the UI a month-grouped list
 * through a callback. loadDailyImages returns at once while a request is pending. Otherwise it
 * fetches PAGE_SIZE images from offset skip off the main thread, merges each with its database
 * copy on the main thread, appends them and takes the next skip from the response. Every outcome
 * ends in cancelLoading, which lets the next page load, and reset makes the next load replace the
 * cache.
 */
package com.simple.business.discovery.daily

import android.text.format.DateUtils
import com.simple.App
import com.simple.common.db.JigsawDatabase
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.jigsaw.JigsawImage
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.Locale

object DailyImageLoader {

    private const val PAGE_SIZE = 30

    val cachedImages: ArrayList<JigsawImage> = ArrayList()

    /**
     * Offset of the next request; 0 makes that load a first page, and after a response it takes
     * the server's value, not a local count.
     */
    var skip = 0

    private var loadDisposable: Disposable? = null

    fun loadDailyImages(callback: LoadCallback) {
        // A non-null disposable means a request is pending, so this call is dropped without a
        // callback.
        if (loadDisposable != null) {
            return
        }
        val isFirstPage = skip == 0
        loadDisposable = RetrofitHelper.createRequest().getDailyImageList(PAGE_SIZE, skip)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response ->
                try {
                    // The server's page size, counted before unsupported images are removed.
                    val pageCount = response.data!!.imageList.size
                    response.data!!.removeNotSupportImage()
                    for (image in response.data!!.imageList) {
                        // A stored row replaces the server values for that image.
                        val cachedImage = JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.findById(image.id)
                        if (cachedImage != null) {
                            image.copyFrom(cachedImage)
                            continue
                        }
                        // 当前日期图片
                        image.video = !DateUtils.isToday(image.publishTime)
                    }
                    // skip is checked before it is overwritten below, so a first page replaces the
                    // cache instead of appending to it.
                    if (skip == 0) {
                        cachedImages.clear()
                    }
                    cachedImages.addAll(response.data!!.imageList)
                    skip = response.data!!.skip
                    // Image list with a month-name header before each new month
                    val items = ArrayList<Any>()
                    val cal = Calendar.getInstance()
                    var month: String? = null
                    // Headers cover the whole cache, not just this page: images from March, March
                    // and February give "March", img, img, "February", img.
                    for (img in cachedImages) {
                        cal.setTimeInMillis(img.publishTime)
                        val monthString = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                        if (month != monthString) {
                            month = monthString
                            items.add(month!!)
                        }
                        items.add(img)
                    }
                    // hasMore means the server sent a full page of 30, before unsupported images
                    // were removed.
                    callback.onLoaded(isFirstPage, items, pageCount >= PAGE_SIZE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reported as a failed load, so the screen shows retry and paging can try again.
                    callback.onLoaded(isFirstPage, ArrayList(), true)
                }
                // Clearing the disposable reopens the guard at the top for the next call.
                cancelLoading()
            }, {
                callback.onLoaded(isFirstPage, ArrayList(), true)
                cancelLoading()
            })
    }

    fun reset() {
        skip = 0
        cachedImages.clear()
    }

    fun cancelLoading() {
        loadDisposable?.dispose()
        loadDisposable = null
    }

    fun interface LoadCallback {
        fun onLoaded(isFirstPage: Boolean, items: List<Any>, hasMore: Boolean)
    }
}
