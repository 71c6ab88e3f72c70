/*
 * Holds one shared, in-memory copy of the images, split into unfinished and finished lists, plus
 * the favorites; screens load and change them through here. load starts a background CacheLoader
 * run only while none is marked as loading. Each caller's LoadCallback is queued until
 * CacheSubscriber calls setLoaded and dispatchLoadComplete, and once loaded, later callers are
 * answered at once. The other methods search or reorder the lists in place, toggle favorites in
 * both the database and memory, and keep the last edited image in AppSetting so a tip for it is
 * posted once.
 */
package com.simple.business.me

import com.simple.App
import com.simple.common.AppSetting
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.event.FavoriteImageChangedEvent
import com.simple.common.model.event.ShowUnFinishImageTipEvent
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import app.actions.CountToast

object JigsawCache {

    /**
     * Set only by setLoaded; once true, load answers callers immediately without reading the
     * database again.
     */
    private var loaded: Boolean = false
    /**
     * True from the start of a CacheLoader run until dispatchLoadComplete, and blocks a second run
     * from starting meanwhile.
     */
    private var loading: Boolean = false
    /**
     * Callbacks waiting on the current run; the list is cleared after each dispatch, so a queued
     * callback is called for one run only.
     */
    private val pendingCallbacks: ArrayList<LoadCallback> = ArrayList()
    /**
     * JvmName renames the property getters so they do not clash on the JVM with the explicit
     * getUnfinishedImages and getFinishedImages functions below.
     */
    @get:JvmName("unfinishedImageList")
    val unfinishedImages: ArrayList<JigsawImage> = ArrayList()
    @get:JvmName("finishedImageList")
    val finishedImages: ArrayList<JigsawImage> = ArrayList()

    fun getUnfinishedImages(): ArrayList<JigsawImage> = unfinishedImages

    fun getFinishedImages(): ArrayList<JigsawImage> = finishedImages
    /**
     * Filled by CacheLoader; toggleFavorite matches entries by equals.
     */
    val favorites: ArrayList<FavoriteImage> = ArrayList<FavoriteImage>()

    @JvmStatic
    fun dispatchLoadComplete(success: Boolean) {
        // Callbacks run in the order they were queued.
        for (callback in pendingCallbacks) {
            callback.onLoadComplete(success)
        }
        loading = false
        pendingCallbacks.clear()
    }

    /**
     * Finished images are searched first, so an id found in both lists resolves to the finished
     * image; returns null when no image matches.
     */
    fun findImageById(id: String): JigsawImage? {
        for (image in finishedImages) {
            if (image.id == id) {
                return image
            }
        }
        for (image in unfinishedImages) {
            if (image.id == id) {
                return image
            }
        }
        return null
    }

    fun isFavorite(id: String): Boolean {
        for (image in favorites) {
            if (image.id == id) {
                return true
            }
        }
        return false
    }

    fun isFinishedImage(id: String?): Boolean {
        for (jigsawImage in finishedImages) {
            if (jigsawImage.id == id) {
                return true
            }
        }
        return false
    }

    fun load(callback: LoadCallback, restoreEdit: Boolean) {
        if (isLoaded()) {
            callback.onLoadComplete(true)
            if (restoreEdit) {
                restoreLastEdit()
            }
        } else {
            // The callback is queued before any run starts, so CacheSubscriber's dispatch reaches
            // it.
            pendingCallbacks.add(callback)
            // Only one load runs at a time; later callers wait for its result
            if (!loading) {
                loading = true
                // Observable.just emits one item, so CacheLoader runs once on the io scheduler and
                // its result arrives on the main thread.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(CacheLoader)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CacheSubscriber(restoreEdit))
            }
        }
    }

    /**
     * Moves an image to the front of its list. A merge-finished image is removed from both lists
     * and put first in finishedImages. Any other image goes first in unfinishedImages and is saved
     * as the last edit with the tip flag false.
     */
    fun updateImageOrder(image: JigsawImage) {
        if (image.isMergeFinish()) {
            unfinishedImages.remove(image)
            finishedImages.remove(image)
            finishedImages.add(0, image)
            return
        }
        unfinishedImages.remove(image)
        unfinishedImages.add(0, image)
        saveLastEditId(image, false)
    }

    fun removeImage(jigsawImage: JigsawImage) {
        unfinishedImages.remove(jigsawImage)
        finishedImages.remove(jigsawImage)
    }

    /**
     * An entry already present is deleted from the database and memory and posted with false.
     * Otherwise it is inserted, a toast is shown and it is posted with true. The database call is
     * skipped if getInstance or jigsawDao gives null.
     */
    fun toggleFavorite(favoriteImage: FavoriteImage) {
        if (favorites.contains(favoriteImage)) {
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.deleteByFavoriteId(favoriteImage.id)
            favorites.remove(favoriteImage)
            EventBus.getDefault().post(FavoriteImageChangedEvent(favoriteImage, false))
            return
        }
        JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.insert(favoriteImage)
        favorites.add(favoriteImage)
        CountToast.makeText(App.getInstance()!!, App.getInstance()!!.resources.getText(2131886456), 0).show()
        EventBus.getDefault().post(FavoriteImageChangedEvent(favoriteImage, true))
    }

    fun restoreLastEdit() {
        // The stored value has the form "<id>_<flag>", split at the last "_" since ids hold "_" too.
        // A missing key returns quietly, and a value without "_" throws and is caught below.
        val lastEdit: String = AppSetting.getKV().getString("KEY_LAST_EDIT_IMAGE_ID", null) ?: return
        try {
            // For "a_b_false" the id is "a_b" and the flag is "false".
            val imageId: String = lastEdit.substring(0, lastEdit.lastIndexOf("_"))
            // The flag turns true once the tip event has been posted, so each saved edit posts its
            // tip at most once.
            if (lastEdit.substring(lastEdit.lastIndexOf("_") + 1).toBoolean()) {
                return
            }
            var jigsawImage: JigsawImage? = null
            // Only unfinished images are searched, so a finished or unknown id posts nothing.
            for (image in unfinishedImages) {
                if (image.id == imageId) {
                    jigsawImage = image
                    break
                }
            }
            if (jigsawImage != null && !jigsawImage.isFinished) {
                // The flag is saved before posting, so a later restoreLastEdit call stops at the
                // flag check.
                saveLastEditId(jigsawImage, true)
                EventBus.getDefault().post(ShowUnFinishImageTipEvent(jigsawImage))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    // Stored as "<imageId>_<flag>"
    private fun saveLastEditId(image: JigsawImage, tipShown: Boolean) {
        // A single key is overwritten, so only the latest image is kept; id "abc" is stored as
        // "abc_false".
        AppSetting.getKV().encode("KEY_LAST_EDIT_IMAGE_ID", image.id + "_" + tipShown)
    }

    interface LoadCallback {
        fun onLoadComplete(success: Boolean)
    }

    fun isLoaded(): Boolean {
        return loaded
    }
}
