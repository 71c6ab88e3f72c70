/*
 * Keeps the shared state of the jigsaw being played and runs its loading, timing and saving.
 * loadImage walks a chain of ReadyCallbacks. First it makes the difficulty's assets local,
 * downloading and unzipping them through ZipDownloadListener when needed. Then CacheCheckCallback
 * makes the image's own source files local through ReadyDownloadListener, and the caller's
 * callback finally gets true or false. prepareImage sizes the square preview and the piece scale
 * that changeGroupNum uses; startTicking runs a one-second timer whose ticks SecondTickConsumer
 * counts only after markResumed; saveImage persists progress off the main thread.
 */
package com.simple.business.game.edit

import android.app.Activity
import android.graphics.RectF
import app.jigsaw.JigsawRenderer
import app.json.DeviceInfo
import app.json.DialogHelper
import com.simple.common.rx.CallbackObserver
import com.liulishuo.filedownloader.BaseDownloadTask
import com.simple.App
import com.simple.common.Constant
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.download.DownloadUtil
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.SplitGroupNumberChangedEvent
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawPiece
import com.simple.common.model.user.UserProxy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min

object EditImageManager {
    var currentImage: JigsawImage? = null
        private set
    private var secondsTimer: Disposable? = null

    // The largest piece bitmap's width and height, set by JigsawRenderer.
    var maxPieceWidth = 0

    /**
     * Screen pixels per source unit; it is 0 until prepareImage runs, and changeGroupNum scales
     * piece copies by it.
     */
    var pieceScale = 0f
        private set

    var maxPieceHeight = 0

    /**
     * 0 means no group is selected; loadImage and resetSplitGroup set it back to 0.
     */
    var currentGroupNum = 0
        private set

    val isGroupSelected: Boolean get() = currentGroupNum != 0

    val previewRect = RectF()

    private var resumed = false

    var isResumed: Boolean
        get() = resumed
        private set(resumed) {
            EditImageManager.resumed = resumed
        }

    fun prepareImage(image: JigsawImage) {
        JigsawRenderer(image).renderPieces()
        try {
            val imageFromDb =
                JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.findById(
                    image.id
                )
            // Keeps the larger elapsed-seconds value of the stored record and the passed image. If
            // no record is found, the assertion throws and the catch leaves image.sec unchanged.
            if (imageFromDb!!.sec > image.sec) {
                image.sec = imageFromDb.sec
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val screenWidth = DeviceInfo.getScreenWidth(App.getInstance())
        val screenHeight = DeviceInfo.getScreenHeight(App.getInstance()!!)
        val paddingLeft = Constant.contentPaddingLeft
        val width: Float
        val divider: Float
        // A 1080x2340 screen takes the first branch because 1620 < 2340: with a padding of 40 the
        // width is 1000, top is (2340-1000)/2=670 and left is 40. A 1600x2000 screen takes the
        // second branch: width 960-80=880, top (2000-880)/2.5=448, left 360.
        if (1.5f * screenWidth < screenHeight) {
            // 宽高比小于2/3，也就是16/9这样的屏幕，那么按屏幕宽度裁剪
            width = screenWidth - paddingLeft * 2f
            divider = 2f
        } else {
            // 宽高比不小于2/3，那么按最短边的60%来定
            val minEdge = min(screenWidth, screenHeight) * 0.6f
            width = minEdge - paddingLeft * 2f
            divider = 2.5f
        }
        val topPadding = (screenHeight - width) / divider
        val leftPadding = (screenWidth - width) / 2f
        previewRect[leftPadding, topPadding, leftPadding + width] = topPadding + width // 宽度和高度相等
        // Maps the source size, times the difficulty's SVG rate, onto the preview width, so pieces
        // drawn with this factor fill previewRect.
        pieceScale =
            width / (JigsawImage.SOURCE_WH * Difficulty(image.difficulty).svgScaleRate)

        // 初始化每一片的绘制矩阵
        image.initAllPieceDrawMatrix(pieceScale)
    }

    fun startTicking(image: JigsawImage, callback: ReadyCallback) {
        currentImage = image
        // Disposing any earlier timer keeps repeated calls from leaving two timers that each add a
        // second per tick.
        if (secondsTimer != null) secondsTimer!!.dispose()
        secondsTimer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(SecondTickConsumer)
        callback.onReady(true)
    }

    fun loadImage(image: JigsawImage, callback: ReadyCallback) {
        // 加载前重置分组
        currentGroupNum = 0
        // 1,检查本地有无下载源大图文件
        val cc = CacheCheckCallback(image, callback)
        val difficulty = Difficulty(image.difficulty)
        // Whether the assets were already cached or had to be downloaded and unzipped first,
        // CacheCheckCallback runs next.
        if (difficulty.hasLocalCache()) {
            cc.onReady(true)
        } else {
            val localPath = difficulty.zipSavePath
            DownloadUtil.download(
                difficulty.zipDownloadUrl,
                localPath,
                ZipDownloadListener(localPath, cc)
            )
        }
    }

    fun resetSplitGroup() {
        // 重置分组
        currentGroupNum = 0
        EventBus.getDefault().post(SplitGroupNumberChangedEvent(0, null))
    }

    /**
     * 某个分组是否已经完成全部拼片
     */
    fun isGroupComplete(image: JigsawImage, groupNum: Int): Boolean {
        // Counts how many of this group's indexes the groups marked right contain. For example,
        // indexes [3,4,5] with right groups {3} and {4,5} give 3, which equals the list size, so
        // the group is complete.
        val difficulty = Difficulty(image.difficulty)
        val indexList = difficulty.getIndexListInGroupByGroupNum(groupNum)
        var groupRightSize = 0
        for (group in image.existGroupList) {
            if (!group.isRight) continue
            for (index in indexList) {
                if (group.containsIndex(index)) groupRightSize++
            }
        }
        return groupRightSize == indexList.size
    }

    fun stopTimer() {
        if (secondsTimer != null) secondsTimer!!.dispose()
        // With currentImage cleared, SecondTickConsumer stops counting for this image.
        currentImage = null
    }

    fun saveImage(activity: Activity, image: JigsawImage, onSuccess: Runnable?, onFail: Runnable?) {
        DialogHelper.show(activity, true)
        // The emitted item only starts the chain. The database write runs on the io scheduler, and
        // the result is observed on the main thread, where the dialog is dismissed.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(SaveImageFunction(image))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveImageObserver(image, onSuccess, onFail))
    }

    fun markPaused() {
        isResumed = false
    }

    fun markResumed() {
        isResumed = true
    }

    fun changeGroupNum(image: JigsawImage, newGroupNum: Int) {
        // 首次分组，额度-1
        if (!isGroupSelected) UserProxy.incrementSplitGroup(-1)
        currentGroupNum = newGroupNum
        val difficulty = Difficulty(image.difficulty)
        val indexList = difficulty.getIndexListInGroupByGroupNum(newGroupNum)
        val draws = ArrayList<JigsawPiece>()

        // 创建需要绘制的
        for (entry in image.pieceMap!!.entries) {
            // Copies are built with pieceScale, so they match the preview only after prepareImage
            // has run.
            if (indexList.contains(entry.key)) {
                draws.add(JigsawPiece.createCopyForSpBounds(entry.value, pieceScale))
            }
        }
        EventBus.getDefault().post(SplitGroupNumberChangedEvent(newGroupNum, draws))
    }

    interface ReadyCallback {
        fun onReady(ok: Boolean)
    }

    class CacheCheckCallback(
        private val image: JigsawImage,
        private val callback: ReadyCallback
    ) : ReadyCallback {
        override fun onReady(ok: Boolean) {
            if (ok) {
                if (image.hasLocalCache()) {
                    callback.onReady(true)
                } else {
                    // 本地不存在就根据服务器zip文件下载
                    DownloadUtil.download(
                        image.zipFileNetworkUrl,
                        image.getLocalStorePathByName("source"),
                        ReadyDownloadListener(callback)
                    )
                }
            } else {
                callback.onReady(false)
            }
        }
    }

    class SaveImageFunction(private val image: JigsawImage) : Function<String, Boolean> {
        @Throws(FileNotFoundException::class)
        override fun apply(s: String): Boolean {
            // Runs on the io thread; any exception here reaches SaveImageObserver.onError, which
            // runs onFail.
            image.saveExistGroupList()
            image.calcPercent()
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.insert(image)
            return true
        }
    }

    class SaveImageObserver(
        private val image: JigsawImage,
        private val onSuccess: Runnable?,
        private val onFail: Runnable?
    ) : CallbackObserver<Boolean>() {
        override fun onError(throwable: Throwable) {
            DialogHelper.dismiss()
            if (onFail != null) onFail.run()
        }

        override fun onNext(s: Boolean) {
            DialogHelper.dismiss()
            // The finish event is posted before onSuccess runs.
            EventBus.getDefault().post(JigsawImageSaveFinishEvent(image))
            if (onSuccess != null) onSuccess.run()
        }
    }
}
