/*
 * Fetches the discovery page rows either from a cache file written today or from the network, and
 * delivers them to a callback on the main thread. Network results are parsed and delivered first,
 * then saved to the cache on an IO thread; failures deliver an empty list. Parsing orders the rows
 * as daily images, blind boxes, then collections.
 */
package com.simple.business.discovery

import android.text.format.DateUtils
import com.simple.App
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.discover.DiscoverItem
import com.simple.common.model.http.BaseResponse
import com.simple.common.model.http.DiscoverResponse
import com.simple.common.model.jigsaw.JigsawImage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * 数据层：管理发现页面的数据获取逻辑
 */
object DiscoverRepository {

    interface DiscoverDataCallback {
        fun onDataLoaded(items: List<DiscoverItem>)
    }

    /**
     * Holds only the latest network subscription; each fetch replaces it.
     */
    private var disposable: Disposable? = null

    fun refresh(callback: DiscoverDataCallback?) {
        fetchDataFromNetwork(callback)
    }

    @Suppress("CheckResult")
    fun loadData(callback: DiscoverDataCallback?) {
        val cacheFile = this.cacheFile
        // The cache is used only when it is a regular file last modified today by the device
        // clock; otherwise the data comes from the network.
        if (!cacheFile.isFile || !DateUtils.isToday(cacheFile.lastModified())) {
            // 没数据或者数据过期，重新拉取一次
            fetchDataFromNetwork(callback)
        } else {
            // 尝试使用上次缓存的
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(DiscoverCacheLoader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DiscoverLoadObserver(callback))
        }
    }

    private fun fetchDataFromNetwork(callback: DiscoverDataCallback?) {
        val request = RetrofitHelper.createRequest()
        disposable = request.getDiscoveryData()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(DataResponseConsumer(callback), ErrorConsumer(callback))
    }


    private class ErrorConsumer(private val callback: DiscoverDataCallback?) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // An empty list is how a failure reaches the callback, which cannot tell it apart from
            // a response with no rows.
            callback?.onDataLoaded(ArrayList<DiscoverItem>())
        }
    }

    private class DataResponseConsumer(private val callback: DiscoverDataCallback?) : Consumer<BaseResponse<DiscoverResponse>> {
        @Throws(Exception::class)
        override fun accept(response: BaseResponse<DiscoverResponse>) {
            parseResponse(response.data!!, callback)
            // Saving starts after the callback, so the UI gets the data before the cache file is
            // written.
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(DiscoverResponseSaver(response.data!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveResultObserver())
        }
    }

    internal fun parseResponse(response: DiscoverResponse, callback: DiscoverDataCallback?) {
        try {
            val items = ArrayList<DiscoverItem>()
            try {
                response.removeNotSupportStyle()
                response.tryLoadLocalData()
                val dailyData = ArrayList<JigsawImage>()
                try {
                    // Keeps at most 19 daily images. With 30 images the sublist holds the first
                    // 19; with 12, subList throws and the catch adds all 12.
                    dailyData.addAll(response.dailyList.subList(0, 19))
                } catch (e: Exception) {
                    dailyData.addAll(response.dailyList)
                    e.printStackTrace()
                }
                items.add(DiscoverItem(0, dailyData))
                items.add(DiscoverItem(2, collectionList = response.blindList))
                items.add(DiscoverItem(1, collectionList = response.collectionList))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 回传解析后的数据
            callback?.onDataLoaded(items)
        } catch (e: Exception) {
            callback?.onDataLoaded(ArrayList<DiscoverItem>())
            e.printStackTrace()
        }
    }

    /**
     * Resolved from App.instance on each access, so it requires the Application's onCreate to have
     * run.
     */
    val cacheFile: File
        get() = File(App.instance!!.filesDir, "discovery")
}
