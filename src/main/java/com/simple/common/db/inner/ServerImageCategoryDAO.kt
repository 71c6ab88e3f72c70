/*
 * Keeps image category entries (an id and a pos) in the "imageCategory" table of the database
 * returned by InnerDatabase.openDatabase, which every method asks for again instead of holding it.
 * Callers reach the single process-wide instance through getInstance, then write with
 * doCreateOrUpdate, test ids with exist, read everything with findAll and delete with removeById.
 * CREATE_TAB and DELETE_TAB hold the SQL that creates and drops the table; this class never runs
 * them itself.
 */
package com.simple.common.db.inner

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.simple.common.model.debug.ServerImageCategory

import java.util.ArrayList

class ServerImageCategoryDAO private constructor(var context: Context) {

    /**
     * SQLite REPLACE deletes any row with the same primary key id before inserting, so saving the
     * same id twice leaves one row holding the latest pos.
     */
    fun doCreateOrUpdate(image: ServerImageCategory) {
        val database = InnerDatabase.openDatabase(context)
        val values = ContentValues()
        values.put(KEY_ID, image.id)
        values.put(KEY_POS, image.pos)
        database.replace(KEY_TAB_NAME, null, values)
    }

    fun exist(id: String): Boolean {
        var result = false
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            cursor =
                database.query(
                    KEY_TAB_NAME, allColumns, "$KEY_ID = ? ",
                    arrayOf(id), null, null, null
                )
            // Only whether a first row exists matters, so the loop stops after one. Query errors
            // are not caught here and reach the caller; only close errors are swallowed.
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
    fun findAll(): List<ServerImageCategory> {
        val result: MutableList<ServerImageCategory> = ArrayList<ServerImageCategory>()
        val database = InnerDatabase.openDatabase(context)
        var cursor: Cursor? = null
        try {
            // No ORDER BY, so row order is whatever SQLite returns. A failure is printed and
            // swallowed, and the rows read so far are returned, possibly none.
            cursor = database.query(KEY_TAB_NAME, allColumns, null, null, null, null, null)
            while (cursor!!.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(KEY_ID))
                val pos = cursor.getInt(cursor.getColumnIndex(KEY_POS))
                result.add(ServerImageCategory(id, pos))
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

    fun removeById(id: String) {
        val database = InnerDatabase.openDatabase(context)
        database.delete(KEY_TAB_NAME, "$KEY_ID = ? ", arrayOf(id))
    }

    companion object {
        private const val KEY_TAB_NAME = "imageCategory"

        private const val KEY_ID = "id"
        private const val KEY_POS = "pos"

        private val allColumns = arrayOf(
            KEY_ID, KEY_POS
        )

        private var instance: ServerImageCategoryDAO? = null

        /**
         * The first context passed is kept for the life of the process; contexts passed on later
         * calls are ignored.
         */
        fun getInstance(context: Context): ServerImageCategoryDAO {
            if (instance == null) {
                synchronized(ServerImageCategoryDAO::class.java) {
                    if (instance == null) {
                        instance = ServerImageCategoryDAO(context)
                    }
                }
            }
            return instance!!
        }

        /**
         * Only id is constrained (primary key); neither column declares a type.
         */
        const val CREATE_TAB =
            "CREATE TABLE IF NOT EXISTS $KEY_TAB_NAME($KEY_ID PRIMARY KEY , $KEY_POS)"

        const val DELETE_TAB = "DROP TABLE IF EXISTS $KEY_TAB_NAME"
    }

}
