/*
 * Loads a collection's details, either from a per-collection JSON file in the app's files
 * directory that was modified today, or from the server. The local path reads on the io scheduler
 * through LocalCollectionLoader and reports on the main thread through CollectionResultSubscriber,
 * which falls back to the server if the file can't be used. A server response is first saved
 * through saveCollectionLocally, which cleans the collection, merges progress from the existing
 * file, rewrites the file on io and then runs the completion on the main thread. A server error
 * reports null. markRewardFinished and addBlindBoxImage change a collection and save it the same
 * way.
 */
package com.simple.business.discovery.collection

import android.text.format.DateUtils
import com.simple.App
import com.simple.common.http.RetrofitHelper
import com.simple.common.model.http.BaseResponse
import com.simple.common.model.jigsaw.JigsawCollection
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import app.json.StreamUtils
import app.discovery.collection.CollectionCallbackRunnable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.simple.common.rx.CallbackObserver
import io.reactivex.rxjava3.schedulers.Schedulers

object CollectionRepository {

    fun loadCollection(
        collectionId: String,
        callback: CollectionCallback,
        fromBlindBox: Boolean,
    ) {

        // 当天保存过的合集直接读取本地文件，否则请求服务器
        val localFile = File(App.getInstance()!!.filesDir, collectionId)
        // isToday compares with the current calendar day, so a file written late yesterday is
        // ignored and fetched again; the file name is the bare collection id.
        if (localFile.isFile && DateUtils.isToday(localFile.lastModified())) {
            // The emitted value only triggers the chain; LocalCollectionLoader ignores it and
            // reads the file on the io scheduler.
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(LocalCollectionLoader(localFile))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CollectionResultSubscriber(callback, collectionId, fromBlindBox))
        } else {
            requestFromServer(collectionId, callback, fromBlindBox)
        }
    }

    private fun saveCollectionLocally(
        collectionId: String,
        collection: JigsawCollection,
        onCompleted: Runnable?
    ) {

        // These three calls change the caller's object in place on the calling thread, before the
        // io work starts.
        collection.removeNotSupportImage()
        collection.tryLoadLocalData()

        collection.setImageModulePositionForBlindBox()

        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(MergeLocalFunction(collectionId, collection))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CompletionSubscriber(onCompleted))
    }

    fun markRewardFinished(collection: JigsawCollection) {
        // The flag is set before saving; the merge step can only turn it on, never off.
        collection.isRewardFinish = true
        saveCollectionLocally(collection.id, collection, null)
    }

    fun addBlindBoxImage(imageId: String, collection: JigsawCollection) {
        collection.appendImageIdForBlindBox(imageId)
        saveCollectionLocally(collection.id, collection, null)
    }

    fun persistCollection(collectionId: String, collection: JigsawCollection,onCompleted: Runnable?) {
        saveCollectionLocally(collectionId, collection,onCompleted)
    }

    /**
     * Skips the same-day file check; CollectionResultSubscriber uses it when reading the local
     * file fails.
     */
    fun fetchFromServer(collectionId: String, callback: CollectionCallback, fromBlindBox: Boolean) {
        requestFromServer(collectionId, callback, fromBlindBox)
    }

    private fun requestFromServer(
        collectionId: String,
        callback: CollectionCallback,
        fromBlindBox: Boolean,
    ) {
        // The blind-box flag only chooses which endpoint supplies the details.
        val observable = if (fromBlindBox) {
            RetrofitHelper.createRequest().getBlindDetails(collectionId)
        } else {
            RetrofitHelper.createRequest().getCollectionDetails(collectionId)
        }

        observable
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(DetailsResponseConsumer(collectionId, callback), DetailsErrorConsumer(callback))

    }

    private class DetailsResponseConsumer(
        private val collectionId: String,
        private val callback: CollectionCallback,
    ) : Consumer<BaseResponse<JigsawCollection>> {

        override fun accept(response: BaseResponse<JigsawCollection>) {
            val collection = response.data!!
            // The response is written to disk first. The callback gets its turn through the
            // completion runnable, which CompletionSubscriber runs whether the save succeeded or
            // failed.
            CollectionRepository.persistCollection(collectionId, collection,CollectionCallbackRunnable(callback, response))
        }
    }

    private class DetailsErrorConsumer(private val callback: CollectionCallback) :
        Consumer<Throwable> {

        override fun accept(throwable: Throwable) {


            // Any request or parse failure reaches the caller as null.
            callback.onLoaded(null)


        }
    }

    /**
     * Runs the completion on success and on error alike, so a failed save never holds up the load
     * callback.
     */
    private class CompletionSubscriber(private val runnable: Runnable?) : CallbackObserver<Boolean>() {

        override fun onNext(t: Boolean) {
            runnable?.run()
        }

        override fun onError(e: Throwable) {
            runnable?.run()
        }
    }

    private class MergeLocalFunction(
        private val collectionId: String,
        private val collection: JigsawCollection,
    ) : Function<String, Boolean> {

        /**
         * Reads the previous file first so local progress survives a fresh server copy: its
         * flip-finished image ids are added and a true reward flag is kept. A missing or
         * unparsable file only skips this merge.
         */
        override fun apply(t: String): Boolean {

            val collectionFile = File(App.getInstance()!!.filesDir, collectionId)
            try {
                val localCollection =
                    StreamUtils.readToString(FileInputStream(collectionFile)).toObject(JigsawCollection::class.java)

                collection.getFlipFinishImageIdList().addAll(localCollection.getFlipFinishImageIdList())

                if (localCollection.isRewardFinish) {
                    collection.isRewardFinish = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }


            val json = collection.toJson()

            // Opening the stream empties the file before the new JSON is written.
            val fos = FileOutputStream(collectionFile)

            if (json != null) {
                try {
                    fos.write(json.toByteArray())
                } catch (exception: Exception) {
                    exception.printStackTrace()
                } finally {
                    try {
                        fos.close()
                    } catch (ignore: IOException) {
                    }

                }
            }

            // The value is only a signal; failures are not reported through it.
            return true
        }
    }

    /**
     * null means the collection could not be loaded.
     */
    interface CollectionCallback {
        fun onLoaded(collection: JigsawCollection?)
    }
}
