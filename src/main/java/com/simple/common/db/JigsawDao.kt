/*
 * Provides Room data access for the JigsawImage, FavoriteImage and CacheImage tables. Every insert
 * replaces any existing row with the same primary key.
 */
package com.simple.common.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.simple.common.model.jigsaw.CacheImage
import com.simple.common.model.jigsaw.FavoriteImage
import com.simple.common.model.jigsaw.JigsawImage

@Dao
interface JigsawDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg jigsaw: JigsawImage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg jigsaw: FavoriteImage)

    /**
     * CacheImage rows are keyed by lId and category together, so one lId can be cached under
     * several categories.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCacheImages(jigsaw: List<CacheImage>)

    /**
     * Returns null when no JigsawImage row has this lId.
     */
    @Query("SELECT * FROM JigsawImage WHERE lId=:id")
    fun findById(id: String): JigsawImage?

    @Query("DELETE FROM FavoriteImage WHERE lId=:id")
    fun deleteByFavoriteId(id: String)

    @Query("DELETE FROM JigsawImage WHERE lId=:id")
    fun deleteById(id: String)

    /**
     * Removes every cached row in one category and leaves other categories untouched.
     */
    @Query("DELETE FROM CacheImage WHERE category=:category")
    fun deleteByCategory(category: String)

    @Query("SELECT * FROM JigsawImage")
    fun getAllForMe(): List<JigsawImage>

    @Query("SELECT * FROM FavoriteImage")
    fun getAllForFavorite(): List<FavoriteImage>

    @Query("SELECT * FROM CacheImage WHERE category=:category")
    fun getAllForCategory(category: String): List<CacheImage>

}
