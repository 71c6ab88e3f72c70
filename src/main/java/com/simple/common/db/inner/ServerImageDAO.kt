/*
 * Saves ServerImage objects as rows of the "image" table and reads them back, one row per id.
 * doCreateOrUpdate flattens the category list into one comma-joined string, and
 * cursorToServerImage rebuilds each object from a row, passing that string to
 * ListUtils.fromString. Each find method selects rows by position, combined with day, publish time
 * or category, then turns every row into an object and drops rows that fail to convert. The find
 * methods print and swallow query errors and return whatever was collected, while existSrcName
 * lets them through. One instance per process comes from getInstance, and each call opens the
 * database again through InnerDatabase.
 */
package com.simple.common.db.inner

import util.ListUtils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.simple.common.model.debug.ServerImage

import java.util.ArrayList

class ServerImageDAO private constructor(var context: Context) {

    /**
     * Reads the row at the cursor's current position without moving it. If any column lookup or
     * read throws, the error is printed and null is returned, so the find methods skip that row
     * instead of stopping.
     */
    @SuppressLint("Range")
    private fun cursorToServerImage(cursor: Cursor): ServerImage? {
        return try {
            val id = cursor.getString(cursor.getColumnIndex(KEY_ID))
            val pos = cursor.getInt(cursor.getColumnIndex(KEY_POSITION))
            val src = cursor.getString(cursor.getColumnIndex(KEY_SRC_NAME))
            val thumb =
                cursor.getString(cursor.getColumnIndex(KEY_TB_NAME))
            val publish = cursor.getLong(cursor.getColumnIndex(KEY_PUBLISH))
            val day = cursor.getInt(cursor.getColumnIndex(KEY_DAY))
            val categoryStr = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY))
            val categories = ListUtils.fromString(categoryStr)
            val sortPos = cursor.getInt(cursor.getColumnIndex(KEY_SORT_POS))
            // doCreateOrUpdate stores video as 1 or 0; any other stored value reads back as false.
            val video = cursor.getInt(cursor.getColumnIndex(KEY_VIDEO)) == 1
            ServerImage(
                id, pos, src, thumb, publish, day, categories, sortPos,
                video
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun doCreateOrUpdate(image: ServerImage) {
        val database = InnerDatabase.openDatabase(context)
        val values = ContentValues()
        values.put(KEY_ID, image.id)
        values.put(KEY_POSITION, image.position)
        values.put(KEY_SRC_NAME, image.src)
        values.put(KEY_TB_NAME, image.thumb)
        values.put(KEY_PUBLISH, image.publishTime)
        values.put(KEY_DAY, image.day)

        // category must not be null: a null list throws here, before anything is written.
        val categories: ArrayList<String> = image.category!!
        // Example: ["a","b","c"] is stored as "a,b,c". An empty list is stored as "", which is
        // exactly what findByCategoryId("") looks for through LENGTH(category)=0. Entries are not
        // escaped, so a comma inside one entry cannot be told apart from a separator.
        var categoriesStr = ""
        if (categories.isNotEmpty()) {
            val sb = StringBuilder()
            val size = categories.size
            for (i in 0 until size) {
                val c = categories[i]
                sb.append(c)
                if (i < categories.size - 1) {
                    sb.append(",")
                }
            }
            categoriesStr = sb.toString()
        }
        values.put(KEY_CATEGORY, categoriesStr)
        values.put(KEY_SORT_POS, image.sortPos)
        values.put(KEY_VIDEO, if (image.video) 1 else 0)

        // REPLACE on the primary key id overwrites every column of an existing row with the same
        // id.
        database.replace(KEY_TAB_NAME, null, values)
    }

    /**
     * Matches src exactly and stops at the first hit. Unlike the find methods, query errors are
     * not caught and reach the caller.
     */
    fun existSrcName(srcName: String): Boolean {
        var result = false
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            cursor =
                database.query(
                    KEY_TAB_NAME,
                    allColumns,
                    "$KEY_SRC_NAME = ? ",
                    arrayOf(srcName),
                    null,
                    null,
                    null
                )
            while (cursor!!.moveToNext()) {
                result = true
                break
            }
        } finally {
            try {
                cursor?.close()
            } catch (e: Exception) {
                // do nothing
            }
        }
        return result
    }

    @SuppressLint("Range")
    fun findByDay(day: Int): List<ServerImage> {
        val result: MutableList<ServerImage> = ArrayList<ServerImage>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            // day is an Int placed straight into the SQL, so no argument binding is needed. Only
            // position 1 rows are returned, for example findByDay(3) returns rows with position=1
            // and day=3.
            cursor = database.query(
                KEY_TAB_NAME,
                allColumns,
                "$KEY_POSITION=1 and $KEY_DAY=$day",
                null,
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val imageObj = cursorToServerImage(cursor)
                if (imageObj != null) {
                    result.add(imageObj)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                cursor?.close()
            } catch (e: Exception) {
                // do nothing
            }
        }
        return result
    }

    /**
     * An empty id returns position 1 rows saved with no categories. Any other id is matched as a
     * whole entry of the comma-joined string, so "b" finds "a,b,c" and "1" does not find "10".
     * SQLite LIKE ignores ASCII case.
     */
    @SuppressLint("Range")
    fun findByCategoryId(categoryId: String): List<ServerImage> {
        val result: MutableList<ServerImage> = ArrayList<ServerImage>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            // Wrapping the stored string in commas lets a first or last entry match too: "a,b"
            // becomes ",a,b," and the pattern "%,a,%" finds it.
            cursor = database.query(
                KEY_TAB_NAME,
                allColumns,
                if (categoryId.isEmpty()) "LENGTH($KEY_CATEGORY)=0 and $KEY_POSITION=1" else "(',' || $KEY_CATEGORY || ',') like ? and $KEY_POSITION=1",
                if (categoryId.isEmpty()) null else arrayOf("%,$categoryId,%"),
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val imageObj: ServerImage? = cursorToServerImage(cursor)
                if (imageObj != null) {
                    result.add(imageObj)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                try {
                    cursor?.close()
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
        return result
    }

    @SuppressLint("Range")
    fun findByPosition(position: Int): List<ServerImage> {
        val result: MutableList<ServerImage> = ArrayList<ServerImage>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            // Filters on position alone, so rows with any day, publish time or category are
            // returned.
            cursor = database.query(
                KEY_TAB_NAME,
                allColumns,
                "$KEY_POSITION=$position",
                null,
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val imageObj: ServerImage? = cursorToServerImage(cursor)
                if (imageObj != null) {
                    result.add(imageObj)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                try {
                    cursor?.close()
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
        return result
    }

    @SuppressLint("Range")
    fun findByDaily(publish: Long = 0): List<ServerImage> {
        val result: MutableList<ServerImage> = ArrayList<ServerImage>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            cursor = database.query(
                KEY_TAB_NAME,
                allColumns,
                "$KEY_POSITION=2 and $KEY_PUBLISH=$publish",
                null,
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val imageObj: ServerImage? = cursorToServerImage(cursor)
                if (imageObj != null) result.add(imageObj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                try {
                    cursor?.close()
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
        return result
    }

    @SuppressLint("Range")
    fun findByPublishForLib(publish: Long = 0): List<ServerImage> {
        val result: MutableList<ServerImage> = ArrayList<ServerImage>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            cursor = database.query(
                KEY_TAB_NAME,
                allColumns,
                "$KEY_POSITION=1 and $KEY_PUBLISH=$publish and $KEY_DAY=-1",
                null,
                null,
                null,
                null
            )
            while (cursor!!.moveToNext()) {
                val imageObj: ServerImage? = cursorToServerImage(cursor)
                if (imageObj != null) result.add(imageObj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                try {
                    cursor?.close()
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
        return result
    }

    /**
     * id is the primary key, so at most one row is deleted, and an unknown id changes nothing.
     */
    fun removeById(id: String) {
        val database = InnerDatabase.openDatabase(context)
        database.delete(KEY_TAB_NAME, "$KEY_ID = ? ", arrayOf(id))
    }

    companion object {
        private const val KEY_TAB_NAME = "image"

        private const val KEY_ID = "id"
        private const val KEY_POSITION = "position"
        private const val KEY_SRC_NAME = "src"
        private const val KEY_TB_NAME = "thumb"
        private const val KEY_PUBLISH = "publishTime"
        private const val KEY_DAY = "day"
        private const val KEY_CATEGORY = "category"
        private const val KEY_SORT_POS = "sortPos"
        private const val KEY_VIDEO = "video"

        private val allColumns = arrayOf(
            KEY_ID,
            KEY_POSITION,
            KEY_SRC_NAME,
            KEY_TB_NAME,
            KEY_PUBLISH,
            KEY_DAY,
            KEY_CATEGORY,
            KEY_SORT_POS,
            KEY_VIDEO
        )

        private var instance: ServerImageDAO? = null

        /**
         * Same lazy creation as the category DAO: the context from the first call is the one kept.
         */
        fun getInstance(context: Context): ServerImageDAO {
            if (instance == null) {
                synchronized(ServerImageDAO::class.java) {
                    if (instance == null) {
                        instance = ServerImageDAO(context)
                    }
                }
            }
            return instance!!
        }

        /**
         * Only id is constrained. No column declares a type, so values keep whatever type
         * doCreateOrUpdate put into ContentValues.
         */
        const val CREATE_TAB =
            "CREATE TABLE IF NOT EXISTS $KEY_TAB_NAME" +
                    "($KEY_ID PRIMARY KEY , $KEY_POSITION, $KEY_SRC_NAME, $KEY_TB_NAME, $KEY_PUBLISH, $KEY_DAY, $KEY_CATEGORY, $KEY_SORT_POS, $KEY_VIDEO)"

        const val DELETE_TAB = "DROP TABLE IF EXISTS $KEY_TAB_NAME"
    }

}
