/*
 * Reads a bundled SQLite image catalogue. initDatabaseToLocal copies the asset file into the app's
 * database directory on an IO thread and reports success or failure on the main thread.
 * openDatabase opens that file once and caches the handle. The finder methods query it and map
 * each row through cursorToJigsawImage. The copy should finish before the first query, because
 * openOrCreateDatabase creates an empty file if none exists. The library query merges day-unlocked
 * images with published ones, overlays saved user state from JigsawDatabase and flags the leading
 * new entries.
 */
package com.simple.common.db.inner

import config.UrlConfig

import app.json.StreamUtils
import util.ListUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.simple.common.rx.CallbackObserver
import io.reactivex.rxjava3.schedulers.Schedulers

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.simple.App
import com.simple.common.AppSetting
import com.simple.common.Constant
import com.simple.common.db.JigsawDatabase
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawImageCategory

import io.reactivex.rxjava3.core.Observable

import java.io.FileOutputStream
import java.util.Calendar

object InnerDatabase {
    /**
     * The same name is used for the asset and for the file under the app's database directory.
     */
    private const val DATABASE_FILE_NAME = "sdlkfj"

    /**
     * When this is above the stored localDBVersion, the asset is copied again over the local file.
     */
    private const val DATABASE_CURRENT_VERSION = 5

    /**
     * Handle opened once by openDatabase and reused by every query; it is not closed in this
     * object.
     */
    private var db: SQLiteDatabase? = null

    /**
     * The order matters: cursorToJigsawImage reads these columns by index, from 0 for id to 7 for
     * video.
     */
    private val imgCol = arrayOf("id",
        "src",
        "thumb",
        "publishTime",
        "category",
        "day",
        "sortPos",
        "video"
    )

    fun initDatabaseToLocal(context: Context, finishCallback: Runnable, errorCallback: Runnable) {
        // just("") emits a single value, so the copy task runs once on an IO thread, and its
        // Boolean result is delivered on the main thread.
        Observable.just("").subscribeOn(Schedulers.io()).map { initDatabaseToLocalTask(context) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CallbackObserver<Boolean>() {
                override fun onNext(result: Boolean) {
                    if (result) {
                        finishCallback.run()
                    } else {
                        errorCallback.run()
                    }
                }
            })
    }

    /**
     * On the first call this opens the file, or creates an empty one if the copy has not happened;
     * later calls return the cached handle.
     */
    fun openDatabase(context: Context): SQLiteDatabase {
        val outDBFile = context.getDatabasePath(DATABASE_FILE_NAME)
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(outDBFile, null)
        }
        return db!!
    }

    fun findAllCategory(context: Context): ArrayList<JigsawImageCategory> {
        val db = openDatabase(context)
        val categoryList = ArrayList<JigsawImageCategory>()
        // Categories come back in the order SQLite returns them, with no sorting applied here.
        val cursor = db.query("imageCategory", arrayOf("id", "pos"), null, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val pos = cursor.getInt(1)
                val category = JigsawImageCategory(id, pos)
                categoryList.add(category)
            }
        } finally {
            try {
                cursor.close()
            } catch (_: Exception) {
            }
        }
        return categoryList
    }

    fun findAllDailyImage(context: Context): List<JigsawImage> {
        val db = openDatabase(context)
        val allImageList: MutableList<JigsawImage> = java.util.ArrayList()
        // Selects rows with position 2 and a positive publish time, unsorted; rows that fail to
        // convert are skipped.
        val cursor = db.query("image", imgCol, "position=2 and publishTime>0",
            null,
            null,
            null,
            null)
        try {
            while (cursor.moveToNext()) {
                val image = cursorToJigsawImage(cursor)
                if (image != null) {
                    allImageList.add(image)
                }
            }
        } finally {
            try {
                cursor.close()
            } catch (_: Exception) {
            }
        }
        return allImageList
    }

    fun findAllImageByCategoryId(context: Context, categoryId: String): List<JigsawImage> {
        val db = openDatabase(context)
        val libraryImageList: MutableList<JigsawImage> = java.util.ArrayList()
        // An image is unlocked by day when its day lies from 0 to useDay; for example, useDay 3
        // includes days 0, 1, 2 and 3.
        val useDay = AppSetting.useDay
        var imageList: MutableList<JigsawImage> = java.util.ArrayList()
        // Wrapping category in commas makes LIKE match whole ids in a comma list: 'a,bc' becomes
        // ',a,bc,', which matches '%,bc,%' but not '%,b,%'.
        var sql = if (categoryId.isEmpty()) {
            "position=1 and day>=0 and day<=$useDay"
        } else {
            "position=1 and day>=0 and day<=$useDay and (',' || category || ',') like ?"
        }
        // These args are reused by the second query, which has the same single placeholder only
        // when categoryId is non-empty.
        val selectionArgs = if (categoryId.isEmpty()) null else arrayOf("%,$categoryId,%")
        var cursor = db.query("image", imgCol, sql,
            selectionArgs,
            null,
            null,
            null)
        try {
            while (cursor.moveToNext()) {
                val image = cursorToJigsawImage(cursor)
                if (image != null) {
                    imageList.add(image)
                }
            }
            imageList.sortWith { t1: JigsawImage, t2: JigsawImage ->
                t2.day.compareTo(t1.day)
            }
            // group the day-based images by their day
            val map: MutableMap<Int, ArrayList<JigsawImage>> = HashMap<Int, ArrayList<JigsawImage>>()
            for (image in imageList) {
                if (map[image.day] == null) {
                    map[image.day] = java.util.ArrayList()
                }
                map[image.day]?.add(image)
            }
            // Within each day's group, images run in ascending sortPos.
            for (entry in map.entries) {
                entry.value.sortWith { t1: JigsawImage, t2: JigsawImage ->
                    t1.sortPos.compareTo(
                        t2.sortPos
                    )
                }
            }
            // Local midnight of today; the second query includes images published up to this
            // moment.
            val currentTime = System.currentTimeMillis()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTime
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            val todayStartTime = calendar.timeInMillis
            imageList = java.util.ArrayList()
            sql = if (categoryId.isEmpty()) {
                "position=1 and publishTime>0 and publishTime<=$todayStartTime"
            } else {
                "position=1 and publishTime>0 and publishTime<=$todayStartTime and (',' || category || ',') like ?"
            }
            // The first cursor is closed here, because the finally block only closes whichever
            // cursor is assigned last.
            cursor.close()
            cursor = db.query("image", imgCol, sql,
                selectionArgs,
                null,
                null,
                null)
            while (cursor.moveToNext()) {
                val image = cursorToJigsawImage(cursor)
                if (image != null) {
                    imageList.add(image)
                }
            }
            // Newest publish time first; images with the same publish time run in ascending
            // sortPos.
            imageList.sortWith { t1: JigsawImage, t2: JigsawImage ->
                if (t2.publishTime != t1.publishTime) {
                    return@sortWith t2.publishTime.compareTo(
                        t1.publishTime
                    )
                } else {
                    return@sortWith t1.sortPos.compareTo(
                        t2.sortPos
                    )
                }
            }
            // Midnight of the first-open day is the origin for the day numbers computed below.
            val firstOpenTime = AppSetting.firstOpenTime
            val calendar2 = Calendar.getInstance()
            calendar2.timeInMillis = firstOpenTime
            calendar2[Calendar.HOUR_OF_DAY] = 0
            calendar2[Calendar.MINUTE] = 0
            calendar2[Calendar.SECOND] = 0
            calendar2[Calendar.MILLISECOND] = 0
            val firstOpenStartTime = calendar2.timeInMillis
            val addedDay: MutableSet<Int> = HashSet<Int>()
            // insert each day's group before the first published image of that day
            for (image in imageList) {
                val calendar1 = Calendar.getInstance()
                calendar1.timeInMillis = image.publishTime
                calendar1[Calendar.HOUR_OF_DAY] = 0
                calendar1[Calendar.MINUTE] = 0
                calendar1[Calendar.SECOND] = 0
                calendar1[Calendar.MILLISECOND] = 0
                val imageStartTime = calendar1.timeInMillis
                // This counts whole days from the midnight of first open. For example, a
                // 259,200,000 ms gap divided by 86,400,000 gives day 3; rounded, so a 23- or
                // 25-hour daylight-saving day still counts as one.
                val imageDay = Math.round((imageStartTime - firstOpenStartTime).toDouble() / Constant.ONE_DAY).toInt()
                // Images published before the first-open day get a negative day and are added
                // alone, with no group.
                if (imageDay >= 0) {
                    // addedDay inserts each group only once, ahead of the first published image of
                    // that day. For example, group [A, B] for day 2 and published images P and Q
                    // on day 2 give A, B, P, Q. A group whose day matches no published image never
                    // appears.
                    if (map[imageDay] != null && !addedDay.contains(imageDay)) {
                        addedDay.add(imageDay)
                        libraryImageList.addAll(map[imageDay]!!)
                    }
                    libraryImageList.add(image)
                } else {
                    libraryImageList.add(image)
                }
            }
            // Saved user state from JigsawDatabase is copied onto each catalogue image that has a
            // matching id.
            for (image in libraryImageList) {
                val db = JigsawDatabase.getInstance(App.getAppContext())
                val userImage = db?.jigsawDao?.findById(image.id)
                if (userImage != null) {
                    image.copyFrom(userImage)
                }
            }
            // isNew is set while images are in the useDay group or were published today; the loop
            // breaks at the first other image, so only the leading run is flagged.
            for (image in libraryImageList) {
                if (image.day != useDay) {
                    val calendar1 = Calendar.getInstance()
                    calendar1.timeInMillis = image.publishTime
                    calendar1[Calendar.HOUR_OF_DAY] = 0
                    calendar1[Calendar.MINUTE] = 0
                    calendar1[Calendar.SECOND] = 0
                    calendar1[Calendar.MILLISECOND] = 0
                    val imageStartTime = calendar1.timeInMillis
                    if (imageStartTime != todayStartTime) {
                        break
                    }
                }
                image.isNew = true
            }
        } finally {
            try {
                cursor.close()
            } catch (_: Exception) {
            }
        }
        return libraryImageList
    }

    /**
     * Calendar.getInstance starts at the current time, so todayStartTime is today's local
     * midnight.
     */
    fun findDailyTodayImage(context: Context): JigsawImage? {
        val db = openDatabase(context)
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        val todayStartTime = calendar.timeInMillis
        // The match is exact, so a row is found only if its publishTime holds that midnight in
        // milliseconds; only the first such row is returned.
        val cursor = db.query("image", imgCol, "position=2 and publishTime=$todayStartTime",
            null,
            null,
            null,
            null)
        try {
            if (cursor.moveToNext()) {
                return cursorToJigsawImage(cursor)
            }
        } finally {
            try {
                cursor.close()
            } catch (_: Exception) {
            }
        }
        return null
    }

    /**
     * Returns null when any column read or conversion throws, which lets callers skip that row.
     */
    private fun cursorToJigsawImage(cursor: Cursor): JigsawImage? {
        try {
            val image = JigsawImage()
            image.id = cursor.getString(0)
            // The stored paths are relative; the resource base URL is prefixed to both the image
            // and the thumbnail.
            image.resource = UrlConfig.RESOURCE_URL + cursor.getString(1)
            image.thumbnail = UrlConfig.RESOURCE_URL + cursor.getString(2)
            image.isNew = false
            image.publishTime = cursor.getLong(3)
            val categoryIdStr = cursor.getString(4)
            image.categoryIdList = ListUtils.fromString(categoryIdStr)
            image.day = cursor.getInt(5)
            image.sortPos = cursor.getInt(6)
            // Video is stored as an integer, and only the value 1 counts as true.
            image.video = cursor.getInt(7) == 1
            return image
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun initDatabaseToLocalTask(context: Context): Boolean {
        try {
            val outDBFile = context.getDatabasePath(DATABASE_FILE_NAME)

            //首次安装 && 更新数据库
            if (!outDBFile.exists() || AppSetting.localDBVersion < DATABASE_CURRENT_VERSION) {
                // The copy writes the whole asset over any existing local file.
                val input = context.assets.open(DATABASE_FILE_NAME)
                val output = FileOutputStream(outDBFile)
                StreamUtils.copy(input, output)
                // The version is saved only after the copy succeeds, so a failed copy is retried
                // on the next call.
                AppSetting.localDBVersion = DATABASE_CURRENT_VERSION
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // False makes initDatabaseToLocal run errorCallback instead of finishCallback.
            return false
        }
        return true
    }
}
