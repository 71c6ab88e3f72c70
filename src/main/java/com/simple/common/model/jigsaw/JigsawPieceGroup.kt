/*
 * Keeps a set of jigsaw pieces that move, rotate, draw and are marked right as one unit. Touch
 * code calls contains, which also records the hit piece's centre in lastTouchPieceCenterPoint.
 * Snapping code asks findCanMarkRightPiece (group against its place on the board) or
 * findCanMergePiece (group against another group) for a correction offset, moves the group with
 * offset, and joins groups with mergeFrom. Rotation, touch-disable and right state are read from
 * the first piece but written to every piece, so all members are kept in the same state. Most
 * members index pieceList[0], so a group needs at least one piece, which createByPiece supplies.
 */
package com.simple.common.model.jigsaw

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.simple.business.game.edit.EditImageManager
import com.simple.common.Constant
import kotlin.math.abs

class JigsawPieceGroup {
    val pieceList = arrayListOf<JigsawPiece>()

    /**
     * Centre of the bound rect of the piece last hit by contains or picked by
     * setLastTouchPieceForHint. It is null after a miss or resetToInitMatrix, and its backing
     * field is marked transient for serialisation.
     */
    @Transient
    var lastTouchPieceCenterPoint: PointF? = null
        private set

    companion object {
        /**
         * Starts a group with exactly one piece, which satisfies the non-empty rule the
         * pieceList[0] readers depend on.
         */
        fun createByPiece(jigsawPiece: JigsawPiece): JigsawPieceGroup {
            return JigsawPieceGroup().apply {
                pieceList.add(jigsawPiece)
            }
        }
    }

    /*
     * pieceList is the backing list itself, so later merges show through a reference held by the
     * caller.
     */

    val firstPiece: JigsawPiece
        get() {
            // Throws IndexOutOfBoundsException on an empty group.
            return pieceList[0]
        }

    val isSinglePiece: Boolean get() = pieceList.size == 1

    /**
     * Tests pieces in list order and stops at the first hit. The stored centre is read from rect,
     * the buffer handed to getBoundRect for that piece.
     */
    fun contains(x: Float, y: Float, rect: RectF, scale: Float): Boolean {
        pieceList.forEach {
            if (it.getBoundRect(scale, rect).contains(x, y)) {
                lastTouchPieceCenterPoint = PointF(rect.centerX(), rect.centerY())
                return true
            }
        }
        // A miss clears the recorded centre.
        lastTouchPieceCenterPoint = null
        return false
    }

    fun containsIndex(index: Int): Boolean {
        pieceList.forEach {
            if (it.index == index) return true
        }
        return false
    }

    /**
     * The group's rotation is the first piece's, in degrees; the merge code handles only 0, 90,
     * 180 and 270.
     */
    val rotate: Int get() = pieceList[0].rotate

    /**
     * Reads only the first piece, but the setter writes to every piece.
     */
    var isDisableTouch: Boolean
        get() = pieceList[0].disableTouch
        set(value) {
        pieceList.forEach {
            it.disableTouch = value
        }
    }

    /**
     * 计算当前选择的需要解锁的拼块
     */
    fun findCanMarkRightPiece(scale: Float, bgRectF: RectF, difficulty: Int): PointF? {
        // Groups without any edge piece never snap to the board here.
        if (!hasPieceOnTheEdge()) {
            return null
        }
        if (rotate != 0) { // 只有为0度的时候才可以解锁
            return null
        }

        // Tolerance from Constant, which depends on scale and difficulty. The comparisons use
        // strict <, so a distance equal to the tolerance does not snap.
        val maxError = Constant.getJigsawRightGap(scale, difficulty)
        val tempRect = RectF()
        pieceList.forEach {
            it.getContentRect(scale, tempRect)
            // Target top-left on the board is the board origin plus the piece's source position
            // times scale. For example, bgRectF.left 20, sx 50 and scale 2 give destLeft 120; a
            // content left of 115 with maxError 10 yields dx 5.
            val destLeft = bgRectF.left + it.sx * scale
            val destTop = bgRectF.top + it.sy * scale
            if (abs(destLeft - tempRect.left) < maxError && abs(destTop - tempRect.top) < maxError) {
                // The first piece within tolerance on both axes decides. The value is destination
                // minus current, so adding it to every piece's position lands that piece exactly
                // on its place.
                return PointF(destLeft - tempRect.left, destTop - tempRect.top)
            }
        }
        return null
    }

    /**
     * Same test as hasPieceOnTheEdge, exposed as a public property.
     */
    val isContainsEdge: Boolean get() {
        pieceList.forEach {
            if (it.isOnTheEdge) {
                return true
            }
        }
        return false
    }

    private fun hasPieceOnTheEdge(): Boolean {
        pieceList.forEach {
            if (it.isOnTheEdge) {
                return true
            }
        }
        return false
    }

    /**
     * Counts pieces that are both on the edge and right. A null or empty indexSet applies no index
     * filter.
     */
    fun getEdgeCount(indexSet: HashSet<Int>? = null): Int {
        var count = 0
        pieceList.forEach {
            if (it.isOnTheEdge && it.isRight && (indexSet == null || indexSet.size <= 0 || (indexSet.size > 0 && indexSet.contains(it.index)))) {
                count++
            }
        }
        return count
    }

    /**
     * Reads only the first piece, but the setter writes to every piece.
     */
    var isRight: Boolean
        get() = pieceList[0].isRight
        set(value) {
        pieceList.forEach {
            it.isRight = value
        }
    }


    /**
     * Returns the offset that moves this group into line with group, taken from the first
     * intersecting pair of grid neighbours (index differs by cols, or by 1 within a row) that sit
     * on the matching side. Returns null when the rotations differ.
     */
    fun findCanMergePiece(
        group: JigsawPieceGroup,
        scale: Float,
        cols: Int,
        boardSize: Float,
        difficulty: Int
    ): PointF? {
        // 1. 先判断是否属于同方向的操作
        if (rotate != group.rotate) return null
        // Same tolerance as snapping to the board.
        val gap = Constant.getJigsawRightGap(scale, difficulty)
        val currGroupRect = RectF()
        val touchGroupRect = RectF()
        // This local copy shadows the property, so the loops do not re-read pieceList[0].
        val rotate = this.rotate
        // Every pair across the two groups is tried, and the first pair that fits returns. The
        // cost is this group's size times the other group's size.
        for (curPiece in pieceList) {
            for (touchPiece in group.pieceList) {
                curPiece.getContentRect(scale, currGroupRect)
                touchPiece.getContentRect(scale, touchGroupRect)
                if (RectF.intersects(currGroupRect, touchGroupRect)) {
                    var isFit = false
                    // touchPiece is the cell above curPiece in the unrotated image. On screen that
                    // side turns with the group; at 90 the image's top faces this piece's right.
                    if (touchPiece.index == curPiece.index - cols) { // 上
                        isFit = when (rotate) {
                            0 -> atThisTop(currGroupRect, touchGroupRect, gap)
                            90 -> atThisRight(currGroupRect, touchGroupRect, gap)
                            180 -> atThisBottom(currGroupRect, touchGroupRect, gap)
                            270 -> atThisLeft(currGroupRect, touchGroupRect, gap)
                            else -> false
                        }
                    } else if (touchPiece.index == curPiece.index + cols) { // 下
                        isFit = when (rotate) {
                            0 -> atThisBottom(currGroupRect, touchGroupRect, gap)
                            90 -> atThisLeft(currGroupRect, touchGroupRect, gap)
                            180 -> atThisTop(currGroupRect, touchGroupRect, gap)
                            270 -> atThisRight(currGroupRect, touchGroupRect, gap)
                            else -> false
                        }
                    } else if (touchPiece.index == curPiece.index - 1 && touchPiece.index % cols != 0) { // 左
                        isFit = when (rotate) {
                            0 -> atThisLeft(currGroupRect, touchGroupRect, gap)
                            90 -> atThisTop(currGroupRect, touchGroupRect, gap)
                            180 -> atThisRight(currGroupRect, touchGroupRect, gap)
                            270 -> atThisBottom(currGroupRect, touchGroupRect, gap)
                            else -> false
                        }
                    } else if (touchPiece.index == curPiece.index + 1 && curPiece.index % cols != 0) {
                        isFit = when (rotate) { // 右
                            0 -> atThisRight(currGroupRect, touchGroupRect, gap)
                            90 -> atThisBottom(currGroupRect, touchGroupRect, gap)
                            180 -> atThisLeft(currGroupRect, touchGroupRect, gap)
                            270 -> atThisTop(currGroupRect, touchGroupRect, gap)
                            else -> false
                        }
                    }
                    // The offset is built from exact source positions, not from the near-match.
                    // Both pieces' sx and sy are rotated about the board centre so they share the
                    // group's rotated frame.
                    if (isFit) {
                        // 1. 旋转中心点（图片中心点）
                        val matrix = Matrix() // 旋转矩阵

                        // 将当前被点击的图片以boardSize/2为中心点，进行旋转
                        val touchPoint = rotatePoint(
                            touchPiece.sx,
                            touchPiece.sy,
                            rotate,
                            matrix,
                            boardSize
                        )
                        val onTouchPoint =
                            rotatePoint(
                                curPiece.sx,
                                curPiece.sy,
                                rotate,
                                matrix,
                                boardSize
                            )
                        var touchX = currGroupRect.left
                        var touchY = currGroupRect.top
                        var onTouchX = touchGroupRect.left
                        var onTouchY = touchGroupRect.top

                        // The corner that matches a piece's source top-left moves with rotation:
                        // top-right at 90, bottom-right at 180 and bottom-left at 270.
                        when (rotate) {
                            90 -> {
                                touchX = currGroupRect.right
                                onTouchX = touchGroupRect.right
                            }
                            180 -> {
                                touchX = currGroupRect.right
                                touchY = currGroupRect.bottom
                                onTouchX = touchGroupRect.right
                                onTouchY = touchGroupRect.bottom
                            }
                            270 -> {
                                touchY = currGroupRect.bottom
                                onTouchY = touchGroupRect.bottom
                            }
                        }

                        // destTouch is where the rotated board origin would sit if touchPiece were
                        // exact, and destOnTouch is where curPiece's corner belongs. Example at
                        // rotation 0 and scale 1: touchPiece has sx 100, sy 0 and rect corner
                        // (300, 50), and curPiece has sx 0, sy 0 and corner (195, 52). That gives
                        // an origin of (200, 50) and an offset of (5, -2).
                        var destTouchX = onTouchX - (touchPoint[0] * scale)
                        var destTouchY = onTouchY - (touchPoint[1] * scale)
                        var destOnTouchX = destTouchX + (onTouchPoint[0] * scale)
                        var destOnTouchY = destTouchY + (onTouchPoint[1] * scale)

                        // The offset is meant for this group, not for the touched group.
                        val errorX = destOnTouchX - touchX
                        val errorY = destOnTouchY - touchY
                        return PointF(errorX, errorY)
                    }
                }
            }
        }
        return null
    }

    /**
     * Each side test needs the meeting edges and both parallel edges to lie within gap; the other
     * three tests mirror this one.
     */
    private fun atThisTop(curPiece: RectF, touchPiece: RectF, gap: Int): Boolean {
        return abs(touchPiece.bottom - curPiece.top) < gap
                && abs(touchPiece.left - curPiece.left) < gap
                && abs(touchPiece.right - curPiece.right) < gap
    }

    private fun atThisRight(curPiece: RectF, touchPiece: RectF, gap: Int): Boolean {
        return abs(touchPiece.left - curPiece.right) < gap
                && abs(touchPiece.top - curPiece.top) < gap
                && abs(touchPiece.bottom - curPiece.bottom) < gap
    }

    private fun atThisBottom(curPiece: RectF, touchPiece: RectF, gap: Int): Boolean {
        return abs(touchPiece.top - curPiece.bottom) < gap
                && abs(touchPiece.left - curPiece.left) < gap
                && abs(touchPiece.right - curPiece.right) < gap
    }

    private fun atThisLeft(curPiece: RectF, touchPiece: RectF, gap: Int): Boolean {
        return abs(touchPiece.right - curPiece.left) < gap
                && abs(touchPiece.top - curPiece.top) < gap
                && abs(touchPiece.bottom - curPiece.bottom) < gap
    }

    /**
     * Rotates (sx, sy) about (boardSize/2, boardSize/2); setRotate overwrites whatever matrix
     * held. Example: 90°, boardSize 100 maps (100, 0) to (100, 100).
     */
    private fun rotatePoint(
        sx: Int,
        sy: Int,
        rotate: Int,
        matrix: Matrix,
        boardSize: Float
    ): FloatArray {
        val point = floatArrayOf(1f * sx, 1f * sy) // 当前拼图的原始坐标点
        val dst = floatArrayOf(0f, 0f)
        matrix.setRotate(1f * rotate, boardSize / 2, boardSize / 2)
        matrix.mapPoints(dst, point)
        return dst
    }

    /**
     * offset 整个拼块
     */
    fun offset(dx: Float, dy: Float) {
        // Every piece moves by the same delta, so the group keeps its shape.
        pieceList.forEach {
            it.offsetTransXAndY(dx, dy)
        }
    }

    /**
     * Appended pieces first take this group's right flag. touchGroup's own list is left as it was
     * and still holds the same piece objects.
     */
    fun mergeFrom(touchGroup: JigsawPieceGroup) {
        touchGroup.isRight = isRight
        pieceList.addAll(touchGroup.pieceList)
    }

    /**
     * Pieces draw in list order, so pieces merged in later paint over earlier ones. The shared
     * paint has its filter reset after each piece, but its alpha is left at the last piece's
     * value. bitmap!! throws if a piece has no bitmap.
     */
    fun onDraw(canvas: Canvas, paint: Paint, scale: Float) {
        for (piece in pieceList) {
            paint.colorFilter = piece.flickerFilter
            paint.alpha = piece.alpha
            canvas.drawBitmap(piece.bitmap!!, piece.drawMatrix, paint)
            paint.colorFilter = null
        }
    }

    // Offset that brings the first piece lying outside the visible area back inside it, or null
    fun findOutsidePiece(scale: Float, width: Int, totalHeight: Int): PointF? {
        // Clamps with the largest piece size from EditImageManager, not this piece's own size.
        val maxX = width // 最大可显示的长度
        val maxY = totalHeight // 最大可显示的高度
        val rect = RectF()
        pieceList.forEach {
            it.getBoundRect(scale, rect)
            var left = rect.left
            var top = rect.top
            if (left < 0f) {
                left = 0f
            }
            if (top < 0f) {
                top = 0f
            }
            // These right and bottom clamps run after the left and top ones, so they win when the
            // area is smaller than a piece. Example: width 1000, maxPieceWidth 100, scale 1.5 and
            // rect.left 900 give 1050 > 1000, so left becomes 850 and dx is -50.
            if (rect.left + EditImageManager.maxPieceWidth * scale > maxX) {
                left = maxX - EditImageManager.maxPieceWidth * scale
            }
            if (rect.top + EditImageManager.maxPieceHeight * scale > maxY) {
                top = maxY - EditImageManager.maxPieceHeight * scale
            }
            if (left != rect.left || top != rect.top) {
                return PointF(left - rect.left, top - rect.top)
            }
        }
        return null
    }

    /**
     * Same target as findCanMarkRightPiece, but only for the first piece and without the
     * tolerance, edge or rotation checks, so it always returns an offset.
     */
    fun getFirstPieceToRightOffset(scale: Float, bgRectF: RectF): PointF {
        val piece = pieceList[0]
        val contentRect = RectF()
        piece.getContentRect(scale, contentRect)
        val destLeft = bgRectF.left + piece.sx * scale
        val destTop = bgRectF.top + piece.sy * scale
        return PointF(destLeft - contentRect.left, destTop - contentRect.top)
    }

    /**
     * Each piece moves by its own offset until its bound rect's top-left is (x, y). The pieces end
     * up stacked at one point rather than keeping their relative layout.
     */
    fun setPieceInitPosition(x: Float, y: Float, scale: Float) {
        val rect = RectF()
        for (piece in pieceList) {
            piece.getBoundRect(scale, rect)
            val offsetX = x - rect.left
            val offsetY = y - rect.top
            piece.offsetTransXAndY(offsetX, offsetY)
        }
    }

    /**
     * Records the first piece's centre without needing a touch.
     */
    fun setLastTouchPieceForHint(scale: Float) {
        val piece = pieceList[0]
        val rect = RectF()
        piece.getBoundRect(scale, rect)
        lastTouchPieceCenterPoint = PointF(rect.centerX(), rect.centerY())
    }

    /**
     * Clears the touch centre and returns every piece to its initial matrix.
     */
    fun resetToInitMatrix(scale: Float) {
        lastTouchPieceCenterPoint = null
        pieceList.forEach {
            it.resetToInitMatrix(scale)
        }
    }

}
