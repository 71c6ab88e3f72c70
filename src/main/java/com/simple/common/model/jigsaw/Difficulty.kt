/*
 * Describes one puzzle size by a type code and derives everything from it with when tables: piece
 * count, rows, reward, zoom limit, split groups, file locations and scale rates. Every table sends
 * unknown codes, including the default 0 and DIFFICULTY_NO_SET, to the 400-piece values. The file
 * getters all resolve under a diff folder inside the app's files directory. That folder holds a
 * per-size directory for the atlas, json, svg and bounds files, next to the size's zip. For the
 * 100, 144, 225 and 400 sizes, the board splits into numbered groups of piece indices.
 */
package com.simple.common.model.jigsaw

import android.content.Context
import android.os.Environment
import com.simple.App
import com.simple.R
import java.io.File

data class Difficulty(var type: Int = 0) {

    /**
     * The JVM field is transient, so Java serialization and serializers that honour transient skip
     * it.
     */
    @Transient
    var verticalShapeTypeMap: HashMap<Int, List<Int>>? = null

    companion object {

        /**
         * These are type codes, not piece counts; blockCount maps them to counts.
         */
        const val DIFFICULTY_36 = 1001
        const val DIFFICULTY_64 = 1002
        const val DIFFICULTY_100 = 1003
        const val DIFFICULTY_144 = 1004
        const val DIFFICULTY_225 = 1005
        const val DIFFICULTY_400 = 1006
        const val DIFFICULTY_NO_SET = 666

        /**
         * Returns a new list each call, in ascending size order, without DIFFICULTY_NO_SET.
         */
        fun getAllDifficulty(): ArrayList<Difficulty> {
            return ArrayList<Difficulty>().apply {
                add(Difficulty(DIFFICULTY_36))
                add(Difficulty(DIFFICULTY_64))
                add(Difficulty(DIFFICULTY_100))
                add(Difficulty(DIFFICULTY_144))
                add(Difficulty(DIFFICULTY_225))
                add(Difficulty(DIFFICULTY_400))
            }
        }
    }

    /**
     * Pieces on the board; it always equals rowCount squared, e.g. 15 × 15 = 225.
     */
    val blockCount: Int get() {
        return when (type) {
            DIFFICULTY_36 -> 36
            DIFFICULTY_64 -> 64
            DIFFICULTY_100 -> 100
            DIFFICULTY_144 -> 144
            DIFFICULTY_225 -> 225
            else -> 400
        }
    }

    /**
     * Per-level base times rate, e.g. 144 pieces with rate = 2 gives 25 * 2 = 50.
     */
    fun getRewardCount(rate: Int): Int {
        val count = when (type) {
            DIFFICULTY_36 -> 5
            DIFFICULTY_64 -> 10
            DIFFICULTY_100 -> 15
            DIFFICULTY_144 -> 25
            DIFFICULTY_225 -> 40
            else -> 75
        }
        return count * rate
    }

    /**
     * Drawable shown for this size; unknown codes get the 400 image.
     */
    val maskResId: Int get() {
        return when (type) {
            DIFFICULTY_36 -> R.drawable.diff_36x
            DIFFICULTY_64 -> R.drawable.diff_64x
            DIFFICULTY_100 -> R.drawable.diff_100x
            DIFFICULTY_144 -> R.drawable.diff_144x
            DIFFICULTY_225 -> R.drawable.diff_225x
            else -> R.drawable.diff_400x
        }
    }

    fun getPieceVerticalShapeType(i: Int): Int {
        return JigsawPiece.V_SHAPE_TYPE_CENTER
    }

    /**
     * Pieces per side of the square board.
     */
    val rowCount: Int get() {
        return when (type) {
            DIFFICULTY_36 -> 6
            DIFFICULTY_64 -> 8
            DIFFICULTY_100 -> 10
            DIFFICULTY_144 -> 12
            DIFFICULTY_225 -> 15
            else -> 20
        }
    }

    /**
     * Zoom limit, rising with piece count from 1.5 at 36 to 4 at 400.
     */
    val maxScaleValue: Float get() {
        return when (type) {
            DIFFICULTY_36 -> 1.5F
            DIFFICULTY_64 -> 2F
            DIFFICULTY_100 -> 2.5F
            DIFFICULTY_144 -> 3F
            DIFFICULTY_225 -> 3.5F
            else -> 4F
        }
    }

    /**
     * Example: with 100 pieces the split is 50, so indices up to and including 50 are top. For 225
     * the split is 105, which is 7 rows of 15, matching the 7/8 row split in
     * getIndexListInGroupByGroupNum.
     */
    fun indexInTopArea(index: Int): Boolean {
        val splitLine = if (type == DIFFICULTY_225) {
            105
        } else {
            blockCount / 2
        }
        return index <= splitLine
    }

    /**
     * False for 36 and 64 pieces, whose splitGroupCount is 0.
     */
    fun enableSplitGroup(): Boolean {
        return splitGroupCount > 0
    }

    /**
     * Uses the external files dir when storage is mounted. If that dir is null, the !! throws
     * inside the try, which falls back to the internal files dir. It creates the diff folder but
     * not the returned diff/<blockCount> directory.
     */
    private fun getLocalStoreDir(): File {
        val context: Context = App.getInstance()!!
        // prefer external files dir, fall back to internal files dir
        val root = (if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            try {
                context.getExternalFilesDir("")!!.path
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        } else {
            null
        }) ?: context.filesDir.path
        return File(root, "diff").apply {
            if (!this.exists()) {
                mkdirs()
            }
        }.let {
            File(it, blockCount.toString())
        }
    }

    /**
     * Always even where non-zero, because getIndexListInGroupByGroupNum halves it into top and
     * bottom groups.
     */
    val splitGroupCount: Int get() {
        return when (type) {
            DIFFICULTY_36 -> 0
            DIFFICULTY_64 -> 0
            DIFFICULTY_100 -> 4
            DIFFICULTY_144 -> 4
            DIFFICULTY_225 -> 6
            else -> 8
        }
    }

    val zipDownloadUrl: String get() {
        return "file:///android_asset/piece/${blockCount}.zip"
    }

    /**
     * Same root choice as getLocalStoreDir, but the result is the file diff/<blockCount>.zip
     * beside the per-size directory.
     */
    val zipSavePath: File get() {
        val context: Context = App.getInstance()!!
        // prefer external files dir, fall back to internal files dir
        val root = (if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            try {
                context.getExternalFilesDir("")!!.path
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        } else {
            null
        }) ?: context.filesDir.path
        return File(root, "diff").apply {
            if (!this.exists()) {
                mkdirs()
            }
        }.let {
            File(it, "${blockCount}.zip")
        }
    }

    /**
     * Counts as cached when the per-size directory has at least 3 entries. A missing directory, or
     * a null listing that throws inside the try, gives false.
     */
    fun hasLocalCache(): Boolean {
        val localStoreDir = getLocalStoreDir()
        try {
            if (localStoreDir.isDirectory) {
                return localStoreDir.listFiles().size >= 3
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Example: 100 pieces gives diff/100/atlas-100.webp; the three getters below follow the same
     * pattern.
     */
    fun getAtlasFile(): File {
        return File(getLocalStoreDir(), "atlas-${blockCount}.webp")
    }

    fun getJsonFile(): File {
        return File(getLocalStoreDir(), "jigsaw-${blockCount}.json")
    }

    fun getSvgFile(): File {
        return File(getLocalStoreDir(), "svg-${blockCount}.svg")
    }

    fun getBoundsFile(): File {
        return File(getLocalStoreDir(), "bounds-${blockCount}.png")
    }

    /**
     * Halves the svg scale on low-performance devices.
     */
    val svgScaleRate: Float get() {
        return if (App.isLowPerformanceDevice()) 0.5f else 1f
    }

    /**
     * Example: a low-performance device with 400 pieces gives 0.25, and a normal device with 36
     * pieces gives 1.
     */
    fun getJsonScaleRate(): Float {
        return if (App.isLowPerformanceDevice()) {
            if (type == Difficulty.DIFFICULTY_225 || type == Difficulty.DIFFICULTY_400) {
                0.25f
            } else {
                0.5f
            }
        } else {
            if (type == Difficulty.DIFFICULTY_225 || type == Difficulty.DIFFICULTY_400) {
                0.5f
            } else {
                1f
            }
        }
    }

    /**
     * Only valid when enableSplitGroup() is true: with splitGroupCount 0, groupRow is 0 and
     * rowCount / groupRow throws ArithmeticException. num counts from 1; groups 1..groupRow cover
     * the top half and later ones cover the bottom half.
     */
    fun getIndexListInGroupByGroupNum(num: Int): List<Int> {
        val indexList = ArrayList<Int>()
        var baseIndex: Int
        val verticalStepValue: Int

        // Groups per half; each group spans groupColumn columns across.
        val groupRow = splitGroupCount / 2
        val groupColumn = rowCount / groupRow

        // For 100 pieces: groupRow = 2 and groupColumn = 5, with 5 rows per group. Group 1 starts
        // at 0, group 3 starts at (3-2-1)*5 + 50 = 50.
        val firstIndexOfGroup = when (type) {
            DIFFICULTY_100, DIFFICULTY_144, DIFFICULTY_400 -> {
                verticalStepValue = rowCount / 2
                when {
                    num <= groupRow -> (num - 1) * groupColumn
                    else -> ((num - groupRow - 1) * groupColumn) + (blockCount / 2)
                }
            }
            // 15 rows cannot halve evenly, so top groups span 7 rows and bottom groups span 8,
            // with the bottom starting at 105 = 7 × 15.
            DIFFICULTY_225 -> {
                verticalStepValue = if (num <= groupRow) 7 else 8
                when {
                    num <= groupRow -> (num - 1) * groupColumn
                    else -> {
                        (num - groupRow - 1) * groupColumn + 105
                    }
                }
            }

            else -> {
                verticalStepValue = 0
                0
            }
        }
        // Each row adds baseIndex+1 through baseIndex+groupColumn, then moves down one full row.
        // Example: 100 pieces, group 3 yields 51..55, 61..65, and so on up to 91..95.
        baseIndex = firstIndexOfGroup
        for (i in 0 until verticalStepValue){
            for (k in 1..groupColumn){
                indexList.add(baseIndex + k)
            }
            baseIndex += rowCount
        }
        return indexList
    }
}
