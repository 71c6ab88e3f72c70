/*
 * A custom image view that draws a jigsaw board with the piece groups placed on it, and turns
 * touch gestures into dragging, rotating, snapping and merging of those groups. bindImage supplies
 * the puzzle, zoom layout and tray list, and copies the board rect and piece scale from
 * EditImageManager; it must run before onTouch, which dereferences the zoom layout. A release is
 * routed to a rotation for a tap, to the tray list for single pieces, or to tryAttachGroup
 * otherwise. tryAttachGroup tries merging, then snapping to the correct place, then pulling a
 * hidden group back into view, each through moveAnimator, and the companion helpers finish the
 * work when the move ends.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import app.edit.effects.FlickerEffectController
import app.edit.effects.PieceFadeController
import app.edit.effects.PieceMoveController
import app.edit.effects.PieceRotateController
import callback.FadeEndRunnable
import listener.OnItem
import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.edit.widget.zoom.ZoomLayout
import com.simple.common.AppSetting
import com.simple.common.Constant
import com.simple.common.model.event.EditPieceCheckedEvent
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawPiece
import com.simple.common.model.jigsaw.JigsawPieceGroup
import com.simple.common.music.SoundManager
import kotlin.math.abs

class NormalImageView(context: Context, attr: AttributeSet) :
    AppCompatImageView(context, attr), JigsawRecyclerView.DragListener {

    private var image: JigsawImage? = null

    private var zoomLayout: ZoomLayout? = null
    private var recyclerView: JigsawRecyclerView? = null

    /**
     * Piece scale copied from EditImageManager.pieceScale in bindImage; piece positions and
     * offsets are multiplied by it, and it stays 0 until then.
     */
    private var scale: Float = 0f

    /**
     * The group under the finger from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; isDragging
     * reports whether it is set, and a second or third finger clears it.
     */
    private var draggedGroup: JigsawPieceGroup? = null
    /**
     * Loaded on the first draw; its bounds are set only then, so a later change of boardRect does
     * not move the border.
     */
    private var borderDrawable: NinePatchDrawable? = null

    /**
     * Set by hideBoard; once true, onDraw draws nothing, and nothing in this class sets it back.
     */
    private var hidden = false

    /**
     * Pieces drawn with a solid mask while a group is selected; scrollToGroup also does nothing
     * while this is null or empty.
     */
    private var highlightPieces: List<JigsawPiece>? = null

    private val shadowColor = Color.parseColor("#29000000")
    /**
     * Six-digit colour, so parseColor makes it fully opaque; it replaces every non-transparent
     * pixel of a highlighted piece.
     */
    private val maskColor = Color.parseColor("#92949A")

    /**
     * One paint is shared by the shadow, the masks and every group's onDraw, so its colour is
     * reset to white after the shadow.
     */
    private val piecePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var boardRect = RectF()

    // 碎块单次移动器
    private var moveAnimator = PieceMoveController(this)

    // 碎块闪烁绘制器
    private var pieceDrawer = FlickerEffectController(this)

    // 碎块组散开移动器
    private var scatterAnimator = PieceFadeController(this)

    // 碎块旋转器
    private var rotateAnimator = PieceRotateController(this)

    /**
     * Reused for each highlighted piece; setScale resets it before each piece's translation.
     */
    private val matrix = Matrix()

    /**
     * Last content point of the drag; ACTION_MOVE offsets the group by the difference from it.
     */
    private var lastX = -1f
    private var lastY = -1f

    /**
     * Content point of ACTION_DOWN, kept to tell a tap from a drag on release.
     */
    private var downX = -1f
    private var downY = -1f

    /**
     * Reused buffer for the zoom layout's position in the window.
     */
    private val windowLocation = IntArray(2)

    /**
     * 尝试拼接碎块组
     *
     * @param group        当前碎块组
     * @param canPlayFlicker 是否可播放闪光效果
     */
    private fun tryAttachGroup(
        group: JigsawPieceGroup?,
        onItem: OnItem<JigsawPieceGroup?>?,
        canPlayFlicker: Boolean
    ) {
        if (image == null)
            return

        val image = image!!
        // Board edge length in content units, e.g. an svgScaleRate of 0.25 gives 0.25 * 2048 =
        // 512.
        val boardSize = Difficulty(image.difficulty).svgScaleRate * JigsawImage.SOURCE_WH
        val rowCount = Difficulty(image.difficulty).rowCount

        // The first other group for which findCanMergePiece returns a point wins; the method
        // returns right after starting that move.
        for (otherGroup in image.existGroupList) {
            if (otherGroup == group) continue

            val destPointF = group!!.findCanMergePiece(
                otherGroup, scale, rowCount,
                boardSize, image.difficulty
            )
            if (destPointF != null) {
                // 禁止触摸事件
                group.isDisableTouch = true
                // Both groups stay untouchable during the move; mergeTouchGroup re-enables only
                // the group that absorbs the other, since the moving group is removed.
                otherGroup.isDisableTouch = true

                moveAnimator.move(group, destPointF) {
                    mergeTouchGroup(
                        otherGroup,
                        group,
                        this@NormalImageView,
                        canPlayFlicker,
                        onItem
                    )
                }

                return
            }
        }

        // 找到可吸附的组，使之吸附
        var destPointF = group!!.findCanMarkRightPiece(scale, boardRect, image.difficulty)
        // isRight is set before the move starts, so while animating the group is already drawn in
        // the first, lower pass of onDraw.
        if (destPointF != null) {
            group.isRight = true
            moveAnimator.move(group, destPointF) {
                playSnapAndDrop(
                    canPlayFlicker,
                    this@NormalImageView,
                    group,
                    onItem
                )
            }

            return
        }

        // 碎块组被遮挡时，使它全部展示
        destPointF = group.findOutsidePiece(scale, width, recyclerView!!.top)
        // Touch is re-enabled when this move ends, and onItem is not called on this path, nor when
        // no point is found at all.
        if (destPointF != null) {
            // 禁止触摸事件
            group.isDisableTouch = true
            moveAnimator.move(group, destPointF)
            { group.isDisableTouch = false }
        }
    }

    /**
     * 把单个碎片移动到右边
     */
    private fun moveGroupToRight(group: JigsawPieceGroup) {
        // Used for hints: the offset comes from the group's first piece, and notifyGroupChecked
        // runs once the move ends.
        val destPointF = group.getFirstPieceToRightOffset(scale, boardRect)
        group.isRight = true

        moveAnimator.move(
            group, destPointF
        ) { notifyGroupChecked(group, this@NormalImageView) }
    }

    /**
     * Starts an attach chain: after a merge onItem receives the merged group, and if that group is
     * not placed it is attached again with the flicker off, so it can merge further or snap; the
     * chain ends when a snap passes null or the merged group is already right, which posts
     * EditPieceCheckedEvent.
     */
    override fun onGroupReleased(group: JigsawPieceGroup?) {
        if (group == null) return

        tryAttachGroup(group, object : OnItem<JigsawPieceGroup?> {
            override fun onItem(item: JigsawPieceGroup?) {
                if (item == null || item.isRight) {
                    // 通知编辑图片管理器碎片已经被检查
                    EventBus.getDefault().post(EditPieceCheckedEvent())
                } else {
                    attachGroup(this@NormalImageView, item, this)
                }
            }
        }, true)
    }

    override fun onGroupDropped(
        group: JigsawPieceGroup?,
        x: Float,
        y: Float,
        inViewCoordinates: Boolean
    ) {
        if (group == null || image == null) return

        // The group joins the image's group list before its position is set.
        image!!.insertOrReplaceGroup(group)
        // lastX and lastY keep the incoming values as given, even when they are view coordinates.
        lastX = x
        lastY = y

        val conX: Float
        val conY: Float
        // With inViewCoordinates, x and y are view coordinates and are converted to content space. Without
        // it, they are used as they are.
        if (inViewCoordinates) {
            conX = zoomLayout!!.toContentX(lastX)
            conY = zoomLayout!!.toContentY(lastY)
        } else {
            conX = x
            conY = y
        }

        group.setPieceInitPosition(conX, conY, scale)

        invalidate()
    }

    /**
     * Called when a group is taken off the board into the tray; the board is redrawn without it.
     */
    override fun onGroupLifted(group: JigsawPieceGroup) {
        image?.run {
            removeGroup(group)
            invalidate()
        }
    }

    /**
     * Zooms to one of splitGroupCount areas laid out in two rows of n: e.g. with 8 areas n is 4, i
     * 1 or 5 gives x 0, i 4 or 8 gives boardRect.right plus padding, i 2 or 6 gives twice the
     * padding plus a quarter of the board width, and i 1 to 4 use boardRect.top while 5 to 8 use
     * boardRect.bottom.
     */
    fun scrollToGroup(i: Int) {
        if (highlightPieces == null || highlightPieces!!.isEmpty())
            return

        val image = image!!
        val spaceSize = Constant.contentPaddingLeft
        val difficulty = Difficulty(image.difficulty)

        val splitGroup = difficulty.splitGroupCount
        val n = splitGroup / 2
        val indexSpan = 1
        val targetX =
            if (i == indexSpan || i == n + indexSpan)
                0
            else if (i == n || i == splitGroup)
                boardRect.right.toInt() + spaceSize
            else
                spaceSize * 2 + (boardRect.width() * ((i % n - 1).toFloat()) / n).toInt()

        val targetY = (if (i <= n) boardRect.top else boardRect.bottom).toInt()

        zoomLayout?.run { startZoom(midZoom, targetX, targetY) }
    }

    fun hideBoard() {
        hidden = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (hidden) return

        image?.run {
            // draw shadow
            piecePaint.color = shadowColor
            // The shadow fills exactly boardRect, and the border below is bounded to the same
            // rect.
            canvas.drawRect(boardRect, piecePaint)

            piecePaint.color = Color.WHITE

            // draw board border
            if (borderDrawable == null) {
                borderDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_edit_board, null) as
                            NinePatchDrawable?
                borderDrawable!!.setBounds(
                    boardRect.left.toInt(),
                    boardRect.top.toInt(),
                    boardRect.right.toInt(),
                    boardRect.bottom.toInt()
                )
            }
            borderDrawable?.draw(canvas)

            // Highlights are drawn before the groups, so pieces on the board cover them.
            if (EditImageManager.isGroupSelected && highlightPieces != null) {
                val encloseRect = RectF()
                for (p in highlightPieces!!) {
                    // Scales the piece bitmap, then translates it so its content rect's corner
                    // lands at the board origin plus the piece's scaled sx and sy.
                    matrix.setScale(scale, scale)
                    p.getContentRect(scale, encloseRect)
                    matrix.postTranslate(
                        boardRect.left + p.sx * scale - encloseRect.left,
                        boardRect.top + p.sy * scale - encloseRect.top
                    )

                    // The mask is built once per piece and cached on it.
                    if (p.spMaskBitmap == null) {
                        // 生成碎块不透明像素的纯色遮罩
                        val bitmap = p.bitmap!!
                        var maskBitmap: Bitmap?
                        try {
                            val width = bitmap.width
                            val height = bitmap.height
                            maskBitmap = Bitmap.createBitmap(width, height, bitmap.config)
                            val size = width * height
                            val pixels = IntArray(size)
                            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                            for (index in 0 until size) {
                                // Any non-zero pixel, even an almost transparent one, becomes
                                // opaque maskColor; only fully transparent pixels stay clear.
                                if (pixels[index] != 0) {
                                    pixels[index] = maskColor
                                }
                            }
                            maskBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            maskBitmap = null
                        }
                        p.spMaskBitmap = maskBitmap
                    }

                    canvas.drawBitmap(p.spMaskBitmap!!, matrix, piecePaint)
                }
            }

            // 正确拼接位置碎块组
            existGroupList.forEach { group ->
                if (group.isRight)
                    group.onDraw(canvas, piecePaint, scale)
            }

            // 未正确拼接位置碎块组
            existGroupList.forEach { group ->
                if (!group.isRight)
                    group.onDraw(canvas, piecePaint, scale)
            }

            // 闪烁动画
            flickerAnimatorDraw(canvas)
        }
    }


    /**
     * 闪烁动画绘制
     */
    private fun flickerAnimatorDraw(canvas: Canvas) {
        pieceDrawer.drawAnimations(canvas)
    }

    /**
     * Each free single piece that is not placed and not locked is moved with the view's width and
     * height as its target point, and when the move ends it is reset and returned to the tray.
     */
    fun animateSinglePieces() {
        this.image?.run {
            existGroupList.forEach { group ->
                if (group.isSinglePiece &&
                    !group.isDisableTouch &&
                    !group.isRight
                ) {
                    moveAnimator.move(
                        group, PointF(getWidth().toFloat(), getHeight().toFloat()),
                        500
                    ) {
                        resetAndRemoveGroup(group, this@NormalImageView)
                    }
                }
            }
        }
    }

    fun onTouch(event: MotionEvent) {
        // Event coordinates are converted to content space through the zoom layout, so hit tests
        // and offsets match the board's scaled coordinates.
        val xCon = zoomLayout!!.toContentX(event.x)
        val yCon = zoomLayout!!.toContentY(event.y)

        // The recycler view works in window coordinates (getLocationInWindow, the ghost's
        // translation), so the finger's window position is passed to it.
        zoomLayout!!.getLocationInWindow(windowLocation)
        val xRawCon = windowLocation[0] + event.x
        val yRawCon = windowLocation[1] + event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = xCon
                downX = lastX
                lastY = yCon
                downY = lastY
                var group: JigsawPieceGroup? = null
                image?.run {
                    // Picks the group at the touch point and re-inserts it into the image's group
                    // list.
                    group = findGroupByPosition(xCon, yCon, scale)
                }
                draggedGroup = group
                draggedGroup?.run {
                    this@NormalImageView.image?.insertOrReplaceGroup(this)
                }
            }

            // A second or third finger drops the drag so a pinch does not move a piece.
            MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_POINTER_3_DOWN -> {
                // 废弃所有操作
                draggedGroup = null
            }

            MotionEvent.ACTION_MOVE -> {
                draggedGroup?.run {
                    // Moves by the delta since the last event, e.g. lastX 100 and xCon 112 shift
                    // the group 12 units right.
                    offset(xCon - lastX, yCon - lastY)
                    lastX = xCon
                    lastY = yCon
                    invalidate()
                }

                // Single pieces are also reported to the tray list in window coordinates while
                // dragged.
                if (draggedGroup!!.isSinglePiece)
                    recyclerView?.moveDraggedGroup(draggedGroup!!, xRawCon, yRawCon)
            }

            // A cancel (a parent took the gesture) ends the drag as a lift does, but is no tap.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The drag ends here; the release work below gets the group taken at release.
                val group = draggedGroup!!
                draggedGroup = null
                // A tap is an UP with rotation enabled and under 2 content units of travel on each
                // axis, e.g. down at (50, 50) and up at (51.5, 50.5); a cancel never rotates.
                if (event.action == MotionEvent.ACTION_UP && image?.enableRotate == true && abs(xCon - downX) < 2f && abs(yCon - downY) < 2f) {
                    // 无效拖动转为旋转一个角度
                    SoundManager.playSound("sound/piece_move_right.wav")
                    // After the rotation the group is released again, so it can still merge or
                    // snap.
                    rotateAnimator.rotate(group) {
                        refreshDraggedGroup(this@NormalImageView, group)
                    }
                } else if (group.isSinglePiece) {
                    // Single pieces go to the tray list, whose callback releases them onto the
                    // board through onGroupReleased.
                    recyclerView?.dropGroup(
                        group, xRawCon, yRawCon,
                        { redrawDraggedGroup(this@NormalImageView, group) }
                    )
                } else
                    onGroupReleased(group)
            }
        }
    }

    fun bindImage(image: JigsawImage, zoomLayout: ZoomLayout, recyclerView: JigsawRecyclerView) {
        this.image = image
        this.zoomLayout = zoomLayout
        this.boardRect = EditImageManager.previewRect
        this.scale = EditImageManager.pieceScale

        zoomLayout.imageView = this
        zoomLayout.setMaxZoom(Difficulty(image.difficulty).maxScaleValue)

        this.recyclerView = recyclerView

        invalidate()
        // Posted, so the test-mode reveal runs after bindImage returns and the view's queued work
        // has run.
        post { revealMissingPieces(this) }
    }

    /**
     * 提示拼接
     *
     * @param pieceIndex 要提示的碎块序号
     */
    fun showHintPiece(pieceIndex: Int) {
        // An index with no group returns without a hint.
        var group = image!!.findGroupByPieceIndex(pieceIndex) ?: return

        val rotate = group.rotate
        // A rotated group first turns by the rest of a full turn, e.g. 90 turns by 270 more, then
        // moves to its place.
        if (rotate != NO_ROTATION) {
            group.setLastTouchPieceForHint(scale)
            group.isDisableTouch = true
            rotateAnimator.rotate(group, 360 - rotate) {
                finishGroupMove(this@NormalImageView, group)
            }
        } else
            moveGroupToRight(group)
    }

    /**
     * 散开碎块组
     */
    fun setOnlyShowEdge(reverse: Boolean) {
        // Placed groups and groups containing an edge keep showing; every other group is locked
        // and faded, with the direction taken from reverse.
        if (image == null) return

        for (group in image!!.existGroupList) {
            if (group.isRight || group.isContainsEdge)
                continue
            group.isDisableTouch = true
            scatterAnimator.fade(group, !reverse, FadeEndRunnable(reverse, group))
        }
    }

    fun updateSplitPieces(pieces: List<JigsawPiece>?) {
        highlightPieces = pieces
        invalidate()
    }

    /**
     * Runs the task through the zoom layout once zooming is done; with no zoom layout bound it is
     * dropped.
     */
    fun runWhenIdle(runnable: Runnable) {
        zoomLayout?.run { runAfterZoom(runnable) }
    }

    val isDragging: Boolean
        get() = draggedGroup != null

    companion object {
        /**
         * Rotation value of an unturned group; showHintPiece rotates any other value back to it
         * before moving.
         */
        private const val NO_ROTATION = 0

        private fun refreshDraggedGroup(editImageView: NormalImageView, group: JigsawPieceGroup) {
            editImageView.onGroupReleased(group)
        }

        /**
         * touchGroup's pieces go into groupCanMerge and touchGroup leaves the board; the flicker
         * is played on touchGroup and onItem receives the merged group.
         */
        private fun mergeTouchGroup(
            groupCanMerge: JigsawPieceGroup,
            touchGroup: JigsawPieceGroup,
            editImageView: NormalImageView,
            canPlayFlicker: Boolean,
            onItem: OnItem<JigsawPieceGroup?>?
        ) {
            // 合并组
            groupCanMerge.mergeFrom(touchGroup)
            editImageView.image!!.removeGroup(touchGroup)

            groupCanMerge.isDisableTouch = false

            if (canPlayFlicker) {
                SoundManager.playSound("sound/piece_move_right.wav")
                editImageView.pieceDrawer.playFlicker(touchGroup)
            }

            if (onItem != null) onItem.onItem(groupCanMerge)
        }

        /**
         * Passes null to onItem, which onGroupReleased treats as placed and answers with
         * EditPieceCheckedEvent.
         */
        private fun playSnapAndDrop(
            canPlayFlicker: Boolean,
            editImageView: NormalImageView,
            group: JigsawPieceGroup,
            onItem: OnItem<JigsawPieceGroup?>?
        ) {
            if (canPlayFlicker) {
                SoundManager.playSound("sound/piece_move_right.wav")
                editImageView.pieceDrawer.playFlicker(group)
            }

            if (onItem != null) onItem.onItem(null)
        }

        /**
         * Only in test mode: e.g. with 4 pieces, 1 and 3 on the board and all four in pieceMap,
         * pieces 2 and 4 are removed from the tray and moved straight to their place.
         */
        private fun revealMissingPieces(editImageView: NormalImageView) {
            try {
                if (!AppSetting.isTestMode) return

                val pieceSet: MutableSet<Int?> = HashSet()
                editImageView.image?.run {
                    for (group in existGroupList) {
                        for (piece in group.pieceList) {
                            pieceSet.add(piece.index)
                        }
                    }
                }

                var invalidated = false
                // Piece indexes are checked from 1 up to this count inclusive.
                val pieceTotal = Difficulty(editImageView.image!!.difficulty).blockCount

                // Checks indexes 1 to pieceTotal. Pieces missing from the board but present in
                // pieceMap are taken from the tray and placed in their correct position.
                for (i in 1..pieceTotal) {
                    if (!pieceSet.contains(i) &&
                        editImageView.image!!.pieceMap!![i] != null
                    ) {
                        editImageView.recyclerView?.removeHintPiece(i)
                        val group = editImageView.image!!.findGroupByPieceIndex(i)
                        if (group != null) {
                            val offset =
                                group.getFirstPieceToRightOffset(
                                    editImageView.scale,
                                    editImageView.boardRect
                                )
                            // The offset is applied at once, with no animation, and a single
                            // invalidate follows the loop.
                            group.offset(offset.x, offset.y)
                            group.isRight = true
                        }
                        invalidated = true
                    }
                }
                if (invalidated)
                    editImageView.invalidate()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Restores the group's initial matrix, takes it off the board and gives its first piece
         * back to the tray.
         */
        private fun resetAndRemoveGroup(
            group: JigsawPieceGroup,
            editImageView: NormalImageView
        ) {
            group.resetToInitMatrix(editImageView.scale)
            editImageView.image!!.removeGroup(group)
            editImageView.recyclerView?.addPiece(group.firstPiece)
        }

        private fun notifyGroupChecked(group: JigsawPieceGroup, editImageView: NormalImageView) {
            editImageView.pieceDrawer.playFlicker(group)

            // 通知编辑图片管理器碎片已经被检查
            EventBus.getDefault().post(EditPieceCheckedEvent())
        }

        /**
         * moveGroupToRight only starts the move, so touch is re-enabled at once rather than when
         * the move ends.
         */
        private fun finishGroupMove(editImageView: NormalImageView, group: JigsawPieceGroup) {
            editImageView.moveGroupToRight(group)

            group.isDisableTouch = false
        }

        private fun redrawDraggedGroup(editImageView: NormalImageView, group: JigsawPieceGroup) {
            editImageView.onGroupReleased(group)
        }

        private fun attachGroup(
            editImageView: NormalImageView,
            group: JigsawPieceGroup?,
            onItem: OnItem<JigsawPieceGroup?>
        ) {
            // Repeated attaches pass false, so only the first step of a chain plays the sound and
            // flicker.
            editImageView.tryAttachGroup(group, onItem, false)
        }
    }
}
