/*
 * Models one puzzle image as a Room entity and Gson object, holding catalog data (resource,
 * publish time, difficulty) next to play progress (percent, seconds played, unlock and watermark
 * flags). The runtime state lives in pieceMap, which holds every piece by index, and
 * existGroupList, which holds the groups already placed or merged. Percent, hint choice, the edge
 * check and remainingPieceList all come from comparing those two collections. Progress is kept as
 * JSON in an "existGroup" file inside a per-id directory: saveExistGroupList writes it, and
 * loadExistGroup reads it back and refills each piece from pieceMap, so pieceMap must be set
 * before loading. Row changes go through JigsawDatabase's dao, and list refreshes go out as
 * EventBus events.
 */
package com.simple.common.model.jigsaw

import android.graphics.RectF
import android.os.Environment
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.simple.App
import com.simple.business.me.JigsawCache
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.user.UserProxy
import org.greenrobot.eventbus.EventBus
import app.edit.actions.WaitUpdateList
import util.DateUtils
import app.json.JsonUtils
import app.json.StreamUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Random
import java.util.TimeZone
import java.util.TreeSet

@Entity
data class JigsawImage(
    @PrimaryKey
    @ColumnInfo("lId")
    var id: String = "",
    var type: Int = 1,
    var video: Boolean = false,
    var resource: String? = null,
    var thumbnail: String? = null,
    var cover: String? = null,
    var isNew: Boolean = false,
    var isUnlock: Boolean = false,
    var isRemoveWatermark: Boolean = false,
    var percent: Float = 0F,
    // 666 means the difficulty is not determined yet
    @ColumnInfo(name = "difficulty") @SerializedName("difficulty")
    private var _difficulty: Int = Difficulty.DIFFICULTY_NO_SET,
    @ColumnInfo(name = "publishTime") @SerializedName("timestamp")
    private var _publishTime: Long = 0,
    var day: Int = -1,
    var categoryIdList: List<String> = mutableListOf(),
    var sec: Int = 0,
    var enableRotate: Boolean = false,
    @Transient
    var sortPos: Int = 0,
    @Transient
    var pieceMap: HashMap<Int, JigsawPiece>? = null,
) {

    /**
     * Declared outside the primary constructor, so the data-class copy() and equals leave it out;
     * isBlindBoxImage reads it, and the difficulty getter relies on that.
     */
    var modulePosition: Int = MODULE_POSITION_NO_SET

    /**
     * loadExistGroup replaces this list with a new instance, so a reference taken earlier goes
     * stale after a reload.
     */
    @Transient
    var existGroupList = arrayListOf<JigsawPieceGroup>()
        private set


    /**
     * A null or empty indexSet means no filter. Example: edge pieces {1,2,3,8} with indexSet
     * {2,8,9} give {2,8}. The TreeSet keeps the result ascending for the hint scan.
     */
    private fun findAllEdgeIndex(indexSet: HashSet<Int>? = null): TreeSet<Int> {
        val result: TreeSet<Int> = sortedSetOf()
        pieceMap!!.forEach {
            val piece = it.value
            if (piece.isOnTheEdge) {
                if (indexSet != null && indexSet.isNotEmpty()) {
                    if (indexSet.contains(piece.index)) {
                        result.add(piece.index)
                    }
                } else {
                    result.add(piece.index)
                }
            }
        }
        return result
    }


    /**
     * Collects the union of piece indexes from groups flagged isRight, which are treated as
     * finished.
     */
    private fun findAllRightIndex(): Set<Int> {
        val result = HashSet<Int>()
        for (group in existGroupList) {
            if (!group.isRight) continue
            group.pieceList.forEach {
                result.add(it.index)
            }
        }
        return result
    }

    /**
     * Setting difficulty through its setter puts back the undetermined marker, so the getter
     * resolves it again on the next read; isUnlock is left as it is.
     */
    private fun resetForDelete() {
        percent = 0F
        sec = 0
        difficulty = Difficulty.DIFFICULTY_NO_SET
        isRemoveWatermark = false
    }


    /**
     * Counts the pieces held in right groups against all pieces: 16 of 64 gives 0.25. Exactly 1F
     * comes only when every piece is in a right group, and isFinished and isMergeFinish compare
     * against that value.
     */
    fun calcPercent() {
        var finishedPieceSize = 0
        existGroupList.forEach {
            if (it.isRight) {
                finishedPieceSize += it.pieceList.size
            }
        }
        //可能更新进度
        percent = finishedPieceSize * 1F / pieceMap!!.size
        // The floor keeps a started image with nothing finished showing a small ring instead of
        // none.
        if (percent <= 0) percent = 0.01F //0.01F 1%圈进度
    }

    /**
     * Copies only the user's progress fields, never id, resource or publish time. The raw
     * _difficulty is copied, so an undetermined value stays undetermined and is not resolved here.
     */
    fun copyFrom(localItem: JigsawImage) {
        isUnlock = localItem.isUnlock
        isRemoveWatermark = localItem.isRemoveWatermark
        percent = localItem.percent
        _difficulty = localItem._difficulty
        sec = localItem.sec
        enableRotate = localItem.enableRotate
    }

    /**
     * With safeIsDir true the "source" file survives, and because File.delete fails on a non-empty
     * directory, the directory stays too; hasLocalCache then still reports a cache.
     */
    fun deleteAllData(safeIsDir: Boolean = false) {
        resetForDelete()
        //删除图片缓存和进度缓存
        val localStoreDir = localStoreDir
        try {
            // A missing directory makes listFiles return null, and the !! then throws. That
            // exception is caught here, but the database delete and event below still run.
            localStoreDir.listFiles()!!.forEach {
                if (!safeIsDir || it.name != FN_SOURCE) {
                    it.delete()
                }
            }
            localStoreDir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //删除缓存信息
        JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.deleteById(id)
        //通知刷新列表
        EventBus.getDefault().post(JigsawImageDeletedFinishEvent(this))
    }

    /**
     * Only id is compared, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JigsawImage

        if (id != other.id) return false

        return true
    }

    /**
     * Returns the first matching group in list order, or null if the piece is in no group.
     */
    fun findGroupByPieceIndex(pieceIndex: Int): JigsawPieceGroup? {
        existGroupList.forEach {
            if (it.containsIndex(pieceIndex)) {
                return it
            }
        }
        return null
    }

    /**
     * A single RectF is reused as scratch space for every contains call. Any exception is
     * swallowed and reported as no hit.
     */
    fun findGroupByPosition(x: Float, y: Float, windowRatio: Float): JigsawPieceGroup? {
        try {
            val rectF = RectF()
            //反序，后面的可能在现在的上层
            for (index in (existGroupList.size - 1) downTo 0) {
                val group = existGroupList[index]
                // Finished groups and groups with touch disabled are never picked up.
                if (group.isRight || group.isDisableTouch) continue
                if (group.contains(x, y, rectF, windowRatio)) {
                    return group
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查找下一个可以提示的碎片，indexSet代表允许查找的范围
     */
    fun findNextCanHintIndex(indexSet: HashSet<Int>? = null): Int {
        // Edge pieces are hinted first: the result is the smallest edge index in scope that is not
        // yet in a right group.
        val allEdgeIndexList: TreeSet<Int> = findAllEdgeIndex(indexSet)
        val finishedRightSet: Set<Int> = findAllRightIndex()
        var index = -1 //默认没有提示选项

        for (targetIndex in allEdgeIndexList) {
            if (!finishedRightSet.contains(targetIndex)) {
                //找到
                index = targetIndex
                break
            }
        }

        // Fallback once every edge piece in scope is finished: pick the smallest unfinished index
        // from the scope, or -1 if all are done.
        if (index < 0) {
            //添加点想要提示（按排序规则，从上往下，从左往右）
            val difficulty = Difficulty(this._difficulty)
            if (indexSet != null && indexSet.isNotEmpty()) {
                val tempSet = TreeSet<Int>()
                tempSet.addAll(indexSet)
                val maxIndex = tempSet.max()
                // When the largest index in the scope lies in the difficulty's top area, the scan
                // returns straight away, giving -1 if every index is finished.
                if (difficulty.indexInTopArea(maxIndex)) {
                    for (targetIndex in tempSet) {
                        if (!finishedRightSet.contains(targetIndex)) {
                            //找到
                            return targetIndex
                        }
                    }
                    return index
                }
                // Scans the same ascending order as the branch above, so both branches pick the
                // smallest unfinished index.
                val newSet = tempSet.toList()
                var find = false
                for (targetIndex in newSet) {
                    if (!finishedRightSet.contains(targetIndex)) {
                        //找到
                        index = targetIndex
                        find = true
                        break
                    }
                }
                if (!find) {
                    return index
                }
            } else {
                // Without a scope, the scan runs over indexes 1..blockCount, so pieces are
                // numbered from 1. Example: edges 1–4 are right and 5 is not, so 5 is returned.
                for (i in 1..difficulty.blockCount) {
                    if (!finishedRightSet.contains(i)) {
                        //找到
                        index = i
                        break
                    }
                }
            }
        }
        return index
    }


    /**
     * 解析难度，因为存在难度666，代表不确定，这时候解析具体的难度值
     */
    var difficulty: Int
      get() {
        // Resolves the undetermined marker lazily and writes the result back into _difficulty, so
        // later reads skip this work. Images that are neither daily nor blind-box keep the marker.
        if (_difficulty == Difficulty.DIFFICULTY_NO_SET) {
            try {
                if (isDailyImage()) {
                    //每日一图（统计做过的拼图中大多数)
                    val difficultyCount = HashMap<Int, Int>()
                    JigsawCache.finishedImages.forEach {
                        val oldCount = difficultyCount[it.difficulty] ?: 0
                        difficultyCount[it.difficulty] = oldCount + 1
                    }
                    // The daily difficulty is the most common one among finished images, and ties
                    // go to whichever the HashMap visits first. Example: finished 64, 64 and 100
                    // give 64.
                    var findMaxDifficulty = Difficulty.DIFFICULTY_64
                    var maxCount = 0
                    difficultyCount.forEach {
                        if (it.value > maxCount) {
                            maxCount = it.value
                            findMaxDifficulty = it.key
                        }
                    }
                    // Never lower than DIFFICULTY_64, which is also the result when nothing is
                    // finished.
                    _difficulty = if (findMaxDifficulty > Difficulty.DIFFICULTY_64) findMaxDifficulty else Difficulty.DIFFICULTY_64
                } else if (isBlindBoxImage()) {
                    //盲盒模式
                    _difficulty = Difficulty.DIFFICULTY_64
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _difficulty
      }
      set(difficulty) {
        // Stores the value as given, with no resolution.
        this._difficulty = difficulty
      }

    /**
     * Truncates, so 0.999 shows "99%" and the 0.01 floor shows "1%".
     */
    val formatPercent
        get() = "${(percent * 100).toInt()}%"

    val lastModifiedTime
        get(): Long {
            // The modification time of the saved progress file, or 0 when nothing has been saved.
            val file = getLocalStorePathByName(FN_EXIST_GROUP)
            return if (file.isFile) file.lastModified() else 0
        }


    /**
     * Uses the external app files directory when storage is mounted and it can be read, otherwise
     * internal filesDir, then "imgJigsaw/<id>". Only the "imgJigsaw" root is created here; the id
     * directory is not.
     */
    val localStoreDir: File
        get() {
            var rootDir: File? = null
            App.getInstance()?.let {
                var localRootFile: String? = null
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    try {
                        localRootFile = it.getExternalFilesDir("")!!.path
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (localRootFile == null) {
                    localRootFile = it.filesDir.path
                }
                val fileDir = File(localRootFile, "imgJigsaw")
                if (!fileDir.exists()) {
                    fileDir.mkdirs()
                }
                rootDir = fileDir
            }
            return File(rootDir, id)
        }

    var publishTime: Long
      get() {
        // The getter adds the raw zone offset (no daylight saving) to the stored value, but the
        // setter stores its input unchanged, so reading after a set does not give back the same
        // number.
        return if (zipFileNetworkUrl.startsWith("file:///android_asset/")) {
            //兼容assert本地的资源，本地的，就显示当前时间
            System.currentTimeMillis()
        } else {
            _publishTime + TimeZone.getDefault().rawOffset
        }
      }
      set(publishTime) {
        this._publishTime = publishTime
      }

    /**
     * Pieces that are in no group are still in their default shape and need to be laid out fresh.
     * Example: 64 pieces with 10 in groups give 54.
     */
    val remainingPieceList: Collection<JigsawPiece>
        get() {
            val result = arrayListOf<JigsawPiece>()
            val existPieceIndexSet = HashSet<Int>()
            existGroupList.forEach { group ->
                group.pieceList.forEach {
                    existPieceIndexSet.add(it.index)
                }
            }
            pieceMap!!.forEach {
                val pieceIndex = it.value.index
                if (existPieceIndexSet.contains(pieceIndex)) return@forEach
                //不存在，还是默认形状，需要新加
                result.add(it.value)
            }
            return result
        }

    fun loadExistGroup() {
        // The list is reset before reading, so a missing or bad file leaves it empty; the
        // exception is only printed.
        existGroupList = arrayListOf()
        try {
            val file = getLocalStorePathByName(FN_EXIST_GROUP)
            val json = StreamUtils.readToString(file.inputStream())
            var list: ArrayList<JigsawPieceGroup>? = null
            JsonUtils.fromJson<ArrayList<JigsawPieceGroup>>(
                json, TypeToken.getParameterized(List::class.java, JigsawPieceGroup::class.java).type
            )?.let {
                list = it
            }
            if (list!!.isNotEmpty()) {
                existGroupList.addAll(list!!)
                //进行数据还原
                existGroupList.forEach { group ->
                    group.pieceList.forEach {
                        // Restores each deserialized piece from the matching pieceMap entry, so
                        // pieceMap must already be filled.
                        it.copyFrom(pieceMap!![it.index])
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isBlindBoxImage(): Boolean {
        // Used by the difficulty getter to fix 64.
        return modulePosition == MODULE_POSITION_BLIND_BOX
    }

    fun isDailyImage(): Boolean {
        // Compares the stored time without the zone offset that publishTime adds.
        return _publishTime >= DateUtils.todayStartMillis()
    }

    val isFinished: Boolean get() {
        // An exact float comparison, which holds because calcPercent gives exactly 1F when every
        // piece is finished.
        return percent == 1F
    }

    val isHaveDifficulty: Boolean get() {
        return _difficulty != Difficulty.DIFFICULTY_NO_SET
    }

    /**
     * 是否需要解锁
     */
    val isNeedUnlock: Boolean get() {
        // VIP users skip the unlock check even for locked videos.
        return video && !isUnlock && !UserProxy.isVip
    }

    /**
     * Builds the path only; neither the directory nor the file is created.
     */
    fun getLocalStorePathByName(fileName: String): File {
        return File(localStoreDir, fileName)
    }

    /**
     * Remove-then-add moves an existing group to the end, which findGroupByPosition treats as
     * topmost.
     */
    fun insertOrReplaceGroup(pieceGroup: JigsawPieceGroup) {
        existGroupList.remove(pieceGroup)
        existGroupList.add(pieceGroup)
    }

    fun incrementSec() {
        sec++
    }

    /**
     * Compares the number of edge pieces in scope from pieceMap with the edge counts the groups
     * report for the same scope; the scope rules match findAllEdgeIndex.
     */
    fun isFinishedAllEdge(indexSet: HashSet<Int>? = null): Boolean {
        /**
         * description 是否完成所有边缘碎片
         */
        var oldEdgePieceCount = 0
        pieceMap!!.forEach {
            val piece = it.value
            if (piece.isOnTheEdge) {
                if (indexSet == null || indexSet.isEmpty() || indexSet.contains(piece.index)) {
                    oldEdgePieceCount++
                }
            }
        }
        var existEdgePieceCount = 0
        existGroupList.forEach {
            existEdgePieceCount += it.getEdgeCount(indexSet)
        }
        return oldEdgePieceCount == existEdgePieceCount
    }

    /**
     * Pass true when groups changed since the last calcPercent; otherwise the cached percent is
     * checked.
     */
    fun isMergeFinish(calcPercentFirst: Boolean = false): Boolean {
        if (calcPercentFirst) {
            calcPercent()
        }
        //拼图完成，只需要判断进度就可以了
        return percent == 1F
    }

    /**
     * Rotation mode doubles the reward.
     */
    val rewardRate get() = if (enableRotate) 2 else 1

    /**
     * Writes to the database only when the flag changes, which avoids repeated inserts.
     */
    fun markRemovedWatermark() {
        if (!isRemoveWatermark) {
            isRemoveWatermark = true
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.insert(this)
        }
    }

    fun tryUnlockIfCan() {
        // Unlocks a locked video image and stores the row, so a reload keeps it unlocked.
        if (video && !isUnlock) {
            isUnlock = true
            JigsawDatabase.getInstance(App.getInstance())?.jigsawDao?.insert(this)
        }
    }

    /**
     * Drops each piece's mask bitmap so it can be collected; a null pieceMap is swallowed.
     */
    fun releaseSplitGroupBitmap() {
        try {
            pieceMap!!.forEach {
                it.value.spMaskBitmap = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val floatPercent get() = percent

    fun removeGroup(pieceGroup: JigsawPieceGroup) {
        existGroupList.remove(pieceGroup)
    }

    /**
     * Changes memory only; nothing is written to the database.
     */
    fun resetLockState() {
        isUnlock = false
    }

    /**
     * description 保存进度
     */
    @Throws(FileNotFoundException::class)
    fun saveExistGroupList() {
        // Drops this image from WaitUpdateList's pending set, then copies each piece's matrix into
        // its float array so the JSON holds the current placement.
        WaitUpdateList.removePendingImage(this)
        existGroupList.forEach {
            it.pieceList.forEach {
                it.copyMatrixToFloatArray()
            }
        }
        val json = JsonUtils.toJson(existGroupList)
        val file = getLocalStorePathByName(FN_EXIST_GROUP)
        // outputStream truncates or creates the file but not the directory, so a missing id
        // directory throws FileNotFoundException. A write failure is rethrown after closing; close
        // errors are ignored.
        val fos = file.outputStream()
        if (json != null) {
            try {
                fos.write(json.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                try {
                    fos.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    fun setAndNotifyDifficulty(difficulty: Int) {
        // Goes through the raw setter, then notifies listeners.
        this.difficulty = difficulty
        EventBus.getDefault().post(JigsawImageSaveFinishEvent(this))
    }

    /**
     * description 初始化所有图片的位置
     */
    fun initAllPieceDrawMatrix(windowRatio: Float) {
        // Grouped pieces get their draw matrix first. Then each free piece either gets a random
        // start rotation of 0, 90, 180 or 270 degrees when rotation is on, or its plain draw
        // matrix. Call this after loadExistGroup so the grouping is current.
        existGroupList.forEach { group ->
            group.pieceList.forEach {
                it.initPieceDrawMatrix(windowRatio)
            }
        }
        val random = Random()
        remainingPieceList.forEach {
            if (enableRotate) {
                it.initRotate = random.nextInt(4) * 90F
                it.resetToInitMatrix(windowRatio)
            } else {
                it.initPieceDrawMatrix(windowRatio)
            }
        }
        // Hands the new layout to WaitUpdateList.
        WaitUpdateList.resetGroups(this)
    }

    companion object {
        const val MODULE_POSITION_NO_SET = 0
        const val MODULE_POSITION_BLIND_BOX = 1
        const val SOURCE_WH = 2048
        const val TYPE_NORMAL = 1
        /**
         * File names inside localStoreDir: saved progress and the downloaded source.
         */
        const val FN_EXIST_GROUP = "existGroup"
        const val FN_SOURCE = "source"
    }

    /**
     * A resource starting with "resource" is mapped to a bundled asset URL, which publishTime
     * checks. A null resource throws.
     */
    val zipFileNetworkUrl: String get() = resource!!.let {
            if (it.startsWith("resource")) "file:///android_asset/$it" else it
        }

    fun hasLocalCache(): Boolean {
        val localStoreDir = localStoreDir
        try {
            if (localStoreDir.isDirectory) {
                // A cache counts only when the "source" file is present; a directory holding only
                // progress does not count.
                val isDownloadAssetsImage = localStoreDir.listFiles()!!.any {
                    it.name == FN_SOURCE
                }
                return isDownloadAssetsImage
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun hashCode(): Int {
        // Consistent with equals, which compares only id.
        return id.hashCode()
    }
}
