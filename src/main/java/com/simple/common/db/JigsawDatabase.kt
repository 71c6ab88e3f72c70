/*
 * Builds the app's single Room database file, which holds three tables, and upgrades older files
 * step by step to schema version 7. getInstance creates the instance on first use under a class
 * lock, checking twice so that only one builder runs. Later calls return the stored instance and
 * ignore their context. Each Migration object upgrades one version and Room chains them, so a
 * version 3 file runs 3 to 4, 4 to 5, 5 to 6 and 6 to 7 in that order. Queries are allowed on the
 * main thread.
 */
package com.simple.common.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.simple.common.model.jigsaw.CacheImage
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage

/**
 * Raising the version needs a Migration from the previous number. Without one, Room throws when it
 * opens a file at the older version.
 */
@Database(entities = [JigsawImage::class, FavoriteImage::class, CacheImage::class], version = 7)
@TypeConverters(RoomModelConvert::class)
abstract class JigsawDatabase : RoomDatabase() {
    companion object {

        private var appDataDB: JigsawDatabase? = null

        /**
         * The context is read only on the first call, and passing null then throws from the
         * non-null assertion.
         */
        fun getInstance(context: Context?): JigsawDatabase {
            if (appDataDB == null) {
                synchronized(JigsawDatabase::class.java) {
                    if (appDataDB == null) {
                        appDataDB = Room.databaseBuilder(
                            context!!,
                            JigsawDatabase::class.java,
                            "myDatabase.db"
                        ).allowMainThreadQueries()
                            .addMigrations(object : Migration(1, 2) {
                                // Existing rows get 0 in the new NOT NULL column, because SQLite
                                // requires a default when such a column is added.
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    database.execSQL(
                                        "ALTER TABLE JigsawImage ADD COLUMN sec INTEGER NOT NULL DEFAULT 0"
                                    )
                                }
                            })
                            .addMigrations(object : Migration(2, 3) {
                                // cover is nullable, so existing rows simply hold NULL.
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    database.execSQL(
                                        "ALTER TABLE JigsawImage ADD COLUMN cover TEXT "
                                    )
                                }
                            })
                            .addMigrations(object : Migration(3, 4) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    database.execSQL(
                                        "ALTER TABLE JigsawImage ADD COLUMN enableRotate INTEGER NOT NULL DEFAULT 0"
                                    )
                                }
                            })
                            .addMigrations(object : Migration(4, 5) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    database.execSQL(
                                        "ALTER TABLE JigsawImage ADD COLUMN modulePosition INTEGER NOT NULL DEFAULT 0"
                                    )
                                }
                            })
                            .addMigrations(object : Migration(5, 6) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    // IF NOT EXISTS lets this step run even if the table already
                                    // exists. The column definitions must match the FavoriteImage
                                    // entity, because Room checks migrated tables against the
                                    // entities.
                                    database.execSQL(
                                        "CREATE TABLE IF NOT EXISTS FavoriteImage(" +
                                                "`lId` TEXT PRIMARY KEY NOT NULL, " +
                                                "`type` INTEGER NOT NULL DEFAULT 1, " +
                                                "`video` INTEGER NOT NULL DEFAULT 0, " +
                                                "`resource` TEXT, " +
                                                "`thumbnail` TEXT, " +
                                                "`cover` TEXT" +
                                                ")"
                                    )
                                }
                            })
                            .addMigrations(object : Migration(6, 7) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    // The composite key on lId and category allows the same image
                                    // to appear in several categories.
                                    database.execSQL(
                                        "CREATE TABLE IF NOT EXISTS CacheImage(" +
                                                "`lId` TEXT NOT NULL, " +
                                                "`type` INTEGER NOT NULL, " +
                                                "`video` INTEGER NOT NULL, " +
                                                "`resource` TEXT, " +
                                                "`thumbnail` TEXT, " +
                                                "`cover` TEXT, " +
                                                "`category` TEXT NOT NULL, " +
                                                "primary key(lId,category)" +
                                                ")"
                                    )
                                }
                            })
                            .build()
                    }
                }
            }
            // Never null at this point, because the block above sets the field whenever it was
            // empty.
            return appDataDB!!
        }
    }

    /**
     * Room generates the implementation, and this one DAO serves all three tables.
     */
    abstract val jigsawDao: JigsawDao
}
