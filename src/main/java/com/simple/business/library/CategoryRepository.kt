/*
 * Fetches pages of a library category from the server and keeps a local copy of each page.
 * loadCategoryImages requests a page using a skip value remembered per category. A page with
 * images is cached and reported with hasMore true, and an empty page reports hasMore false. If the
 * request fails, the first page falls back to cached images, while later pages report an empty
 * list with hasMore still true. Cache reads and writes run on the io scheduler, and results return
 * on the main thread.
 */
package com.simple.business.library

import android.annotation.SuppressLint
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.http.BaseResponse
import com.simple.common.model.http.LibraryCategoryResponse
import com.simple.common.model.jigsaw.JigsawImage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object CategoryRepository {

    /**
     * Skip value per category id for the next request: reset to 0 on offset 0, and replaced by the
     * response's skip after each cached page.
     */
    private val skipByCategory = HashMap<String, Int>()

    interface ResultCallback {
        fun onImagesLoaded(images: List<JigsawImage>, hasMore: Boolean)
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun cacheCategoryResponse(
        categoryId: String,
        response: LibraryCategoryResponse,
        offset: Int
    ) {
        // Unsupported images are removed before caching; the same response object is then handed
        // to the callback, so the caller sees the filtered list.
        response.removeNotSupportImage()
        response.tryLoadLocalData()
        Observable.just("").subscribeOn(Schedulers.io())
            .map(CacheWriteMapper(offset, categoryId, response))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(WriteCacheSubscriber())
        // This is set right away, not after the asynchronous write, so an immediate next-page
        // request already uses the new skip.
        skipByCategory[categoryId] = response.skip
    }

    @SuppressLint("CheckResult")
    fun loadCategoryImages(categoryId: String, offset: Int, cb: ResultCallback) {
        if (offset == 0) {
            // Setting this before the request gives the !! lookup below a value on a first-page
            // load.
            skipByCategory[categoryId] = 0
        }
        // Requests 80 images per page; the "new" category is sent as an empty category id.
        RetrofitHelper.createRequest().getCategoryDetails(
            "0", if (categoryId == "new") "" else categoryId, 80, skipByCategory[categoryId]!!
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { response: BaseResponse<LibraryCategoryResponse> ->
                if (response.data!!.imageList.isEmpty()) {
                    cb.onImagesLoaded(ArrayList(), false)
                } else {
                    cacheCategoryResponse(categoryId, response.data!!, offset)
                    cb.onImagesLoaded(response.data!!.imageList, true)
                }
            }
        ) {
            // Only the first page falls back to cached images, delivered through
            // CallbackSubscriber with hasMore false.
            if (offset == 0) {
                Observable.just("").subscribeOn(Schedulers.io()).map(CachedImagesLoader(categoryId)).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe(CallbackSubscriber(cb))
            } else {
                // A later page that fails reports hasMore true, so the caller may ask for it
                // again.
                cb.onImagesLoaded(ArrayList(), true)
            }
        }
    }
}
