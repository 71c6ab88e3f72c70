/*
 * Models one jigsaw piece: six integers fix its geometry, and a Matrix holds its on-screen scale,
 * translation and rotation. Rotation changes go through setRotate, which keeps rotateDegrees and
 * the matrix in step. Bounds and content rects come from the matrix translation, the shared cell
 * size in EditImageManager and the piece's padding inside that cell. drawMatrixValues is a
 * snapshot of the matrix that is serialized, and initPieceDrawMatrix restores the matrix from it.
 * Equality and hashing use only x, y, w, h, sx and sy.
 */
package com.simple.common.model.jigsaw

import android.graphics.Bitmap
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.google.gson.annotations.SerializedName
import com.simple.business.game.edit.EditImageManager

/**
 * 拼图块模型
 */
data class JigsawPiece(var x: Int = 0, var y: Int = 0, var w: Int = 0, var h: Int = 0, var sx: Int = 0, var sy: Int = 0) {


    //绘制角度
    @SerializedName("rotate")
    private var rotateDegrees = 0f

    /**
     * Rotation that resetToInitMatrix applies again after clearing the matrix.
     */
    @Transient
    var initRotate = 0f

    @Transient
    var spMaskBitmap: Bitmap? = null

    @Transient
    var flickerFilter: ColorMatrixColorFilter? = null

    /**
     * The degrees wrap only once and only upward, so 270 plus 90 stores 0. The matrix is rotated
     * after its existing transforms, about a point in drawn coordinates.
     */
    fun setRotate(added: Float, centerPoint: PointF) {
        rotateDegrees += added
        rotateDegrees = if (rotateDegrees >= 360) {
            rotateDegrees - 360
        } else {
            rotateDegrees
        }
        drawMatrix.postRotate(added, centerPoint.x, centerPoint.y)
    }

    /**
     * Rounding can reach 360, for example 359.6 becomes 360, so 360 is reported as 0.
     */
    val rotate: Int get() {
        val round = Math.round(rotateDegrees)
        return if (round >= 360) {
            0
        } else {
            round
        }
    }

    fun offsetTransXAndY(dx: Float, dy: Float) {
        drawMatrix.postTranslate(dx, dy)
    }

    /**
     * Reading the translation also overwrites drawMatrixValues with the current matrix.
     */
    private fun getTransXAndY(): Pair<Float, Float> {
        copyMatrixToFloatArray()
        val transX = drawMatrixValues!![Matrix.MTRANS_X]
        val transY = drawMatrixValues!![Matrix.MTRANS_Y]
        return Pair(transX, transY)
    }

    /**
     * The translation is where the unrotated top-left corner lands, so the offsets move it back to
     * the real top-left. With maxPieceWidth 100, maxPieceHeight 80, scale 2, rotation 90 and transX
     * 300, the rect spans x 140..300. Angles other than 90, 180 and 270 are treated as 0.
     */
    fun getBoundRect(drawScale: Float, outRect: RectF): RectF {
        val (transX, transY) = getTransXAndY()
        var rw = EditImageManager.maxPieceWidth.toFloat()
        var rh = EditImageManager.maxPieceHeight.toFloat()
        val offX: Float
        val offY: Float
        when (rotate) {
            90 -> {
                rw = EditImageManager.maxPieceHeight.toFloat()
                rh = EditImageManager.maxPieceWidth.toFloat()
                offX = transX - rw * drawScale
                offY = transY
            }
            180 -> {
                offX = transX - rw * drawScale
                offY = transY - rh * drawScale
            }
            270 -> {
                rw = EditImageManager.maxPieceHeight.toFloat()
                rh = EditImageManager.maxPieceWidth.toFloat()
                offX = transX
                offY = transY - rh * drawScale
            }
            else -> {
                offX = transX
                offY = transY
            }
        }
        outRect.set(offX, offY, offX + rw * drawScale, offY + rh * drawScale)
        return outRect
    }

    /**
     * cRect is the same object as outRect, so its left and top are read before outRect is
     * overwritten. At 90 the left offset becomes the bottom padding and the top offset becomes
     * paddingLeft. At 270 the left offset is paddingTop. Width and height swap at both angles.
     */
    fun getContentRect(drawScale: Float, outRect: RectF) {
        val cRect = getBoundRect(drawScale, outRect)
        var offX = paddingLeft * drawScale
        var offY = paddingTop * drawScale
        // The cell's bottom padding, which lies on the left at 90 and on top at 180.
        val bottomPadding = (EditImageManager.maxPieceHeight - h) * drawScale - offY
        var contentW = w.toFloat()
        var contentH = h.toFloat()
        when (rotate) {
            90, 270 -> {
                val tmp = offX
                offX = if (rotate == 90) bottomPadding else offY
                offY = tmp
                contentW = h.toFloat()
                contentH = w.toFloat()
            }
            180 -> offY = bottomPadding
        }
        val curCX = cRect.left + offX
        val curCY = cRect.top + offY
        outRect.set(curCX, curCY, curCX + contentW * drawScale, curCY + contentH * drawScale)
    }

    //画布左侧裁剪大小
    val paddingLeft: Float
        get() {
            // The piece is centred horizontally in its cell. With maxPieceWidth 120 and w 100, this
            // gives 10.
            return (EditImageManager.maxPieceWidth - w) * 1.0f / 2
        }

    //画布顶部裁剪大小
    val paddingTop: Float
        get() {
            // With cellHeight 80 and h 60, TOP gives 0, BOTTOM gives 20 and CENTER gives 10. Any
            // other type, including the default 0, is centred like CENTER.
            val cellHeight = EditImageManager.maxPieceHeight
            return when (verticalShapeType) {
                V_SHAPE_TYPE_TOP -> 0f
                V_SHAPE_TYPE_BOTTOM -> (cellHeight - h) * 1f
                V_SHAPE_TYPE_CENTER -> (cellHeight - h) * 1.0f / 2
                else -> {
                    (cellHeight - h) * 1.0f / 2
                }
            }
        }

    //当前矩阵
    @Transient
    var drawMatrix = Matrix()

    /**
     * Not marked transient, so it is serialized. Null means no saved transform.
     */
    var drawMatrixValues: FloatArray? = null

    /**
     * When a snapshot exists, the scale argument is ignored and the saved matrix is restored as it
     * was.
     */
    fun initPieceDrawMatrix(scale: Float) {
        if (drawMatrixValues == null) {
            drawMatrix.setScale(scale, scale)
            copyMatrixToFloatArray()
        } else {
            drawMatrix.setValues(drawMatrixValues)
        }
    }

    /**
     * Clearing the snapshot forces a plain scale matrix with zero translation. At rotation 0 the
     * bounds then span 0..maxPieceWidth*scale by 0..maxPieceHeight*scale, and initRotate is
     * applied about their centre.
     */
    fun resetToInitMatrix(scale: Float) {
        drawMatrixValues = null
        rotateDegrees = 0f
        initPieceDrawMatrix(scale)
        val rect = RectF()
        getBoundRect(scale, rect)
        setRotate(
            initRotate,
            PointF(rect.centerX(), rect.centerY())
        )

    }

    fun copyMatrixToFloatArray() {
        if (drawMatrixValues == null) {
            drawMatrixValues = FloatArray(9)
        }
        drawMatrix.getValues(drawMatrixValues)
    }

    //是否无需拖动
    var isRight = false

    //是否为边缘块
    @Transient
    var isOnTheEdge = false

    //是否禁掉滑动
    @Transient
    var disableTouch = false

    /**
     * Indices are treated as 1-based on a square grid of rowCount by rowCount. With rowCount 4,
     * indices 1–4 and 13–16 are edges, and so are 5 and 9 (remainder 1) and 8 and 12 (remainder
     * 0).
     */
    fun setIndexAndEdge(index: Int, difficulty: Difficulty) {
        this.index = index
        val piecesCount = difficulty.rowCount * difficulty.rowCount
        val row = difficulty.rowCount
        if (index <= row) {
            //第一行为边缘块
            isOnTheEdge = true
        } else if (index > piecesCount - row) {
            //最后一行为边缘块
            isOnTheEdge = true
        } else {
            val r = index % row
            if (r == 1) {
                //每行第一个为边缘块
                isOnTheEdge = true
            } else if (r == 0) {
                //每行最后一个为边缘块
                isOnTheEdge = true
            }
        }
    }

    //在原始碎片中的位置
    var index = 0;
    @Transient
    var bitmap: Bitmap? = null
    @Transient
    var verticalShapeType = 0;
    @Transient
    var alpha = 255

    var transX = 0f
    var transY = 0f

    companion object {
        const val V_SHAPE_TYPE_CENTER = 1001
        const val V_SHAPE_TYPE_TOP = 1002
        const val V_SHAPE_TYPE_BOTTOM = 1003

        /**
         * The copy has no snapshot, so it gets a fresh matrix scaled by patchScale with no
         * rotation. verticalShapeType is not copied, so the copy's padding is centred.
         */
        fun createCopyForSpBounds(target: JigsawPiece, patchScale: Float): JigsawPiece {
            val jigsawPiece =
                JigsawPiece(target.x, target.y, target.w, target.h, target.sx, target.sy)
            jigsawPiece.initPieceDrawMatrix(patchScale)
            jigsawPiece.index = target.index
            jigsawPiece.isOnTheEdge = target.isOnTheEdge
            jigsawPiece.bitmap = target.bitmap
            return jigsawPiece
        }
    }

    override fun toString(): String {
        return "JigsawPiece(x=$x, y=$y, w=$w, h=$h, sx=$sx, sy=$sy)"
    }

    /**
     * Copies geometry, bitmap and shape type only. The matrix, rotation, index and flags stay as
     * they are.
     */
    fun copyFrom(toCopy: JigsawPiece?) {
        toCopy ?: return
        this.isOnTheEdge = toCopy.isOnTheEdge
        this.bitmap = toCopy.bitmap
        this.verticalShapeType = toCopy.verticalShapeType
        this.x = toCopy.x
        this.y = toCopy.y
        this.w = toCopy.w
        this.h = toCopy.h
        this.sx = toCopy.sx
        this.sy = toCopy.sy
    }

    /**
     * Combines the same six fields that equals compares, so equal pieces hash alike. Int overflow
     * simply wraps.
     */
    override fun hashCode(): Int {
        val fields = intArrayOf(x, y, w, h, sx, sy)
        var result = 0
        fields.forEach {
            result = result * 31 + it
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JigsawPiece) return false

        if (x != other.x) return false
        if (y != other.y) return false
        if (w != other.w) return false
        if (h != other.h) return false
        if (sx != other.sx) return false
        if (sy != other.sy) return false

        return true
    }

}
