/*
 * Holds the jigsaw pieces not yet placed in a horizontal list and lets the user drag one out onto
 * the board, or drag a group from the board back in. bindFloatingView must run first, because it
 * sets the image, ghost view, listener and zoom layout, fills the piece lists and creates the
 * adapter. visiblePieces feeds the adapter, allPieces keeps the set that edge mode filters from,
 * and filterIndices narrows both to a chosen set. Drags out of the list go through onTouchEvent,
 * and drags from the board go through moveDraggedGroup and dropGroup. Both paths move the shared
 * floating view, shrink it with PieceFlyAnimator once it is above the list's top edge, and report
 * the outcome to DragListener.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.GuideManager
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.edit.widget.zoom.ZoomLayout
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawPiece
import com.simple.common.model.jigsaw.JigsawPieceGroup
import kotlin.math.abs

/// 拼图滑动列表
/// 支持拖拽到拼图区域
class JigsawRecyclerView(context: Context, attr: AttributeSet) : RecyclerView(context, attr) {

    /**
     * Full width of the ghost while it is over the list. It is used to centre the ghost under the
     * finger and as the target width when the ghost flies back to its cell.
     */
    private val pieceSize = context.resources.getDimension(R.dimen.pieceSize)

    private var image : JigsawImage? = null
    private var floatingView : EditPieceFlickerImageView? = null
    private var listener : DragListener? = null
    private var zoomLayout : ZoomLayout? = null
    /**
     * Set to minus half of maxPieceHeight. Each target Y subtracts dragOffset, so the shrunk ghost
     * sits lower by that half height, scaled by zoom and pieceScale.
     */
    private var dragOffset = 0f

    /**
     * Counts only the shown pieces, so in edge mode this is the number of edge pieces.
     */
    val pieceCount : Int
        get() = visiblePieces.size

    /**
     * The layout manager is replaced with a horizontal LinearLayoutManager here, and every later
     * cast to LinearLayoutManager depends on this.
     */
    fun bindFloatingView(image: JigsawImage, ghostView : EditPieceFlickerImageView, listener: DragListener, zoomLayout: ZoomLayout) {
        dragOffset = - EditImageManager.maxPieceHeight / 2f

        this.image = image
        this.floatingView = ghostView
        this.zoomLayout = zoomLayout
        this.listener = listener
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The list starts from the image's remaining pieces in a random order.
        visiblePieces.clear()
        visiblePieces.addAll(image.remainingPieceList)
        visiblePieces.shuffle()

        // 引导
        if (GuideManager.instance == null) {
            // The guide manager is created lazily the first time any list is bound.
            GuideManager.instance = GuideManager()
        }
        val manager = GuideManager.instance!!
        // For the guide, the pieces with indices secondPieceIndex and the one after it are moved
        // to positions 1 and 2. For example, blockCount 16 and rowCount 4 give indices 13 and 14.
        // Every other piece keeps its shuffled order.
        if (manager.shouldShowPieceGuide()) { // 设置第二张图和最后一行第2张图
            val difficulty = Difficulty(image.difficulty)
            val secondPieceIndex = difficulty.blockCount - difficulty.rowCount + 1
            val lastLinePiece2Index = secondPieceIndex + 1
            val reorderedList = mutableListOf<JigsawPiece>()
            var secondPiece: JigsawPiece? = null
            var lastLinePiece2: JigsawPiece? = null
            for (piece in visiblePieces) {
                when (piece.index) {
                    secondPieceIndex -> secondPiece = piece
                    lastLinePiece2Index -> lastLinePiece2 = piece
                    else -> reorderedList.add(piece)
                }
            }
            secondPiece?.let { reorderedList.add(1, it) }
            lastLinePiece2?.let { reorderedList.add(2, it) }
            visiblePieces.clear()
            visiblePieces.addAll(reorderedList)
        }

        // allPieces gets the same order, so turning edge mode off later restores this sequence.
        allPieces.addAll(visiblePieces)
        this.adapter = EditPieceAdapter(visiblePieces)
    }

    // 只保留边缘的拼图
    private var edgeMode = false // 是否正在展示边缘
    // 设置循边展示状态
    fun setOnlyShowEdge(show : Boolean) {
        // Turning edge mode on rebuilds allPieces from the current visible list and then keeps
        // only the edge pieces. Turning it off copies allPieces back. A failing adapter cast, for
        // instance before binding, is caught and printed.
        try {
            this.edgeMode = show
            if (show) {
                allPieces.clear()
                allPieces.addAll(visiblePieces)
                visiblePieces.clear()
                for (piece in allPieces) {
                    if (piece.isOnTheEdge) {
                        visiblePieces.add(piece)
                    }
                }
            } else {
                visiblePieces.clear()
                visiblePieces.addAll(allPieces)
            }
            (adapter as EditPieceAdapter).updateItems(visiblePieces)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Indices of the pieces last passed to updateSplitPieces. When it is empty, no filter applies,
     * and addPiece relies on that.
     */
    val filterIndices = HashSet<Int>()
    // 具体显示哪些拼图
    fun updateSplitPieces(pieces: List<JigsawPiece>?) {
        // Both lists and the filter are rebuilt from scratch. image must already be set by
        // bindFloatingView. With null, every remaining piece is shown. Otherwise only remaining
        // pieces whose index is in the argument are kept, so pieces in the argument that are
        // already placed drop out.
        visiblePieces.clear()
        allPieces.clear()
        filterIndices.clear()

        if (pieces == null) {
            visiblePieces.addAll(this.image!!.remainingPieceList)
        } else {
            val temp = mutableListOf<JigsawPiece>()
            for (i in pieces) {
                filterIndices.add(i.index)
            }
            for (piece in this.image!!.remainingPieceList) {
                if (!filterIndices.contains(piece.index)) continue
                temp.add(piece)
            }
            visiblePieces.addAll(temp)
        }
        // The new set is reshuffled, copied to allPieces, and then the edge filter is applied
        // again if edge mode is on.
        visiblePieces.shuffle()

        allPieces.addAll(visiblePieces)

        if (this.edgeMode) {
            visiblePieces.clear()
            for (piece in allPieces) {
                if (piece.isOnTheEdge) {
                    visiblePieces.add(piece)
                }
            }
        }

        adapter?.notifyDataSetChanged()
    }

    // 所有拼图切片(不受边缘过滤影响)
    private var allPieces = ArrayList<JigsawPiece>()
    // 所有可见的拼图切片
    private var visiblePieces = ArrayList<JigsawPiece>()

    // 将一块拼图添加到滑动列表中
    fun addPiece(piece : JigsawPiece) {
        // An empty filterIndices means no filter (setPieces(null) or never set), so the piece is
        // appended at the end. In edge mode a piece off the edge joins only allPieces, so it shows
        // once the edge filter is turned off.
        if (filterIndices.size == 0 || filterIndices.contains(piece.index)) {
            if (edgeMode && !piece.isOnTheEdge) allPieces.add(piece) else insertPiece(visiblePieces.size, piece)
            adapter?.notifyDataSetChanged()
        }
    }

    // 从拼图区域拖动拼图组，进入列表区域时显示浮动View，离开时飞回拼图大小
    fun moveDraggedGroup(group: JigsawPieceGroup, rawX: Float, rawY: Float) {
        // The list's window position is measured on the first call and reused on later calls.
        if (windowLocation == null) {
            val location = IntArray(2)
            windowLocation = location
            getLocationInWindow(location)
        }
        val listTop = windowLocation!![1].toFloat()
        // True while the finger is below the list's top edge. idle means the ghost has not yet
        // been shown at full size since the drag last entered the list.
        if (rawY > listTop) {
            if (idle) {
                // onGroupLifted fires once per drag; dropGroup clears the flag.
                if (!groupLifted) {
                    listener?.onGroupLifted(group)
                    groupLifted = true
                }
                // A fly-out still running would go on shrinking and moving the ghost.
                animator?.cancel()
                animator = null
                floatingView?.scaleX = 1f
                floatingView?.scaleY = 1f
                // The full-size ghost is centred under the finger and shows the group's first
                // piece only.
                floatingView?.translationX = rawX - pieceSize / 2
                floatingView?.translationY = rawY - pieceSize / 2
                floatingView?.setImageBitmap(group.firstPiece.bitmap)
                try {
                    floatingView?.rotate = group.firstPiece.rotate * 1f
                } catch (e : Exception) {
                }
                floatingView?.visibility = View.VISIBLE
                lastRawX = rawX
                lastRawY = rawY
                idle = false
                animating = false
            } else {
                // While over the list, the ghost follows the finger by the change since the last
                // event.
                floatingView?.let {
                    it.translationX = it.translationX - (lastRawX - rawX)
                    it.translationY = it.translationY - (lastRawY - rawY)
                    lastRawX = rawX
                    lastRawY = rawY
                }
            }
        } else if (groupLifted) {
            if (!animating) {
                val firstPiece = group.firstPiece

                var currentScale = 1f
                if (zoomLayout != null) {
                    currentScale = zoomLayout!!.scale
                }

                // The target size is the piece's size on the zoomed board. For example, a bitmap
                // 200 wide with pieceScale 0.5 and zoom 2 gives 200.
                val pieceWidth = firstPiece.bitmap!!.width * EditImageManager.pieceScale * currentScale
                val pieceHeight = firstPiece.bitmap!!.height * EditImageManager.pieceScale * currentScale

                // With rawY 1000, pieceHeight 200, maxPieceHeight 240 (so dragOffset is -120),
                // zoom 2 and pieceScale 0.5, this gives 1000 - 200 + 120 = 920.
                val targetY = rawY - pieceHeight - dragOffset * currentScale * EditImageManager.pieceScale
                lastX = rawX
                lastY = rawY
                this.animator = PieceFlyAnimator(floatingView!!, rawX - pieceWidth / 2, targetY, pieceWidth, Runnable {
                    animator = null
                })
                animator?.start()
                animating = true
                // Setting idle to true means that re-entering the list shows the full-size ghost
                // again.
                idle = true
            } else {
                // While flying, the finger's movement is added on top of the animator's own
                // per-frame steps. Both work in deltas, so neither overwrites the other.
                floatingView!!.let {
                    it.translationX = it.translationX + (rawX - lastX)
                    it.translationY = it.translationY + (rawY - lastY)
                }
                lastX = rawX
                lastY = rawY
            }
        }
    }

    // 从拼图区域拖动的拼图组松手，落在列表上则插入列表
    fun dropGroup(group: JigsawPieceGroup, rawX: Float, rawY: Float, onFinish: Runnable) {
        // The flags are reset before anything else, so the next board drag starts with the ghost
        // hidden and unshrunk.
        val wasAnimating = animating
        idle = true
        groupLifted = false
        animating = false
        getLocationInWindow(tempLocation)
        // A release above the list hands the group back at the ghost's position, but only if the
        // ghost had flown out. onFinish runs here and on the negative-position return, but not
        // after an insertion.
        if (rawY < tempLocation[1]) {
            if (wasAnimating) {
                try {
                    listener?.onGroupDropped(
                        group,
                        floatingView!!.translationX,
                        floatingView!!.translationY,
                        true
                    )
                    resetFloatingView()
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            onFinish.run()
            return
        }
        var position = 0
        try {
            val manager = layoutManager as LinearLayoutManager
            // findChildViewUnder takes coordinates local to the view, so the list's window top is
            // subtracted from rawY. If no child is found, the !! throws, the exception is caught,
            // and position stays 0.
            val child = this.findChildViewUnder(rawX, rawY - tempLocation[1])
            position = manager.getPosition(child!!)
        } catch (e : Exception) {
            // 找不到位置时插到第一个
        }
        // A negative position from getPosition hands the group back at the raw touch point with
        // inViewCoordinates false.
        if (position < 0) {
            listener?.onGroupDropped(group, rawX - pieceSize / 2, rawY, false)
            resetFloatingView()
            onFinish.run()
            return
        }
        // Scrolling to the start keeps a piece inserted at position 0 in view.
        if (position == 0) {
            this.scrollToPosition(0)
        }
        // Only the group's first piece is inserted into the list.
        this.insertPiece(position, group.firstPiece)
        this.adapter?.notifyItemInserted(position)
        resetFloatingView()
    }

    // 将指定序号的拼图从列表中移除，放到拼图区域顶部中间
    fun removeHintPiece(pieceIndex: Int) {
        // The scan keeps the last match. The piece is removed from both lists, wrapped in a
        // one-piece group and reported at the top centre of the board. Its Y is the list's window
        // top minus half the largest piece height scaled. For example, a list top of 1600,
        // maxPieceHeight 240 and pieceScale 0.5 give 1540.
        try {
            var position = -1
            var screenWidth = 0
            for (i in 0 until visiblePieces.size) {
                if (visiblePieces[i].index == pieceIndex) {
                    position = i
                }
            }
            if (position >= 0) {
                val piece = visiblePieces[position]
                visiblePieces.remove(piece)
                allPieces.remove(piece)
                adapter?.notifyItemRemoved(position)
                val group = JigsawPieceGroup.createByPiece(piece)
                val dragListener = listener
                if (dragListener != null) {
                    val context = context
                    if (context != null) {
                        val metrics = DisplayMetrics()
                        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        if (manager.defaultDisplay != null) {
                            manager.defaultDisplay.getMetrics(metrics)
                        }
                        screenWidth = metrics.widthPixels
                    }
                    // Centres the piece horizontally: screen 1080, piece width 200 and pieceScale
                    // 0.5 give 540 - 50 = 490. Without a display, screenWidth stays 0. The largest
                    // piece width is kept in EditImageManager.maxPieceWidth (JigsawRenderer).
                    val targetX = screenWidth / 2f - EditImageManager.maxPieceWidth / 2f * EditImageManager.pieceScale
                    if (windowLocation == null) {
                        val location = IntArray(2)
                        windowLocation = location
                        getLocationInWindow(location)
                    }
                    dragListener.onGroupDropped(
                        group,
                        targetX,
                        windowLocation!![1] - EditImageManager.maxPieceHeight / 2f * EditImageManager.pieceScale,
                        true
                    )
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    // 拖拽监听器
    interface DragListener {
        /**
         * inViewCoordinates is true when dropX and dropY come from the ghost's translation or the
         * computed hint spot. It is false only when dropGroup passes the raw touch point.
         */
        fun onGroupDropped(group: JigsawPieceGroup?, dropX: Float, dropY: Float, inViewCoordinates : Boolean)
        fun onGroupLifted(group: JigsawPieceGroup)
        /**
         * Called only when a drag that started in this list is released while the ghost is flown
         * out.
         */
        fun onGroupReleased(group: JigsawPieceGroup?)
    }

    private var dragGroup : JigsawPieceGroup? = null // 正在拖动的拼图
    private var dragStarted = false // 是否开始拖动
    private var dragSource : View? = null // 从列表里拖出那个view
    private var touchedPosition = -1 // 从列表中的哪个位置开始拖动

    private var cellView : EditPieceFlickerImageView? = null // 被拖动的Item中的图片
    private var downX = 0f
    private var downY = 0f
    private val tempLocation = intArrayOf(0, 0)// 记录位置

    /**
     * Set at the first entry into the list during a board drag, so onGroupLifted is sent only
     * once.
     */
    private var groupLifted = false

    /**
     * idle: the ghost has not yet been shown at full size for the current board drag. animating:
     * the ghost is above the list and shrunk.
     */
    private var idle = true
    private var animating = false
    /**
     * Set once the dragged piece has been taken out of both lists, so it is removed only once per
     * gesture and put back if it is dropped in the list.
     */
    private var pieceRemoved = false
    /**
     * lastX and lastY track the finger while the ghost is flying, and lastRawX and lastRawY track
     * it while the ghost is over the list.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var animator : PieceFlyAnimator? = null
    private var windowLocation : IntArray? = null

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                // Returning false when no child is under the finger means this gesture's later
                // events do not reach this view.
                val child = this.findChildViewUnder(e.x, e.y) ?: return false
                val manager = layoutManager as LinearLayoutManager
                touchedPosition = manager.getPosition(child)
                // The touched piece is wrapped in a one-piece group ahead of time, before any
                // movement is known.
                if (touchedPosition >= visiblePieces.size) return false
                val piece = visiblePieces[touchedPosition]
                dragGroup = JigsawPieceGroup.createByPiece(piece)
                dragSource = child
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragStarted) { // 是否开始拖动Item
                    // A drag starts only for a mostly vertical move. For example, dy 15 with dx 5
                    // starts a drag, while dx 30 is left to horizontal scrolling.
                    if (abs(e.y - downY) > 10 && // 如果上下滑动且距离较小
                        abs(e.x - downX) < 20) {
                        dragStarted = true
                        // The ghost is set up only when its drawable is empty. resetFloatingView
                        // clears the drawable, so a ghost still flying back is not taken over.
                        if (floatingView?.drawable == null) { // 浮动View空闲时，设置拖动效果
                            this.cellView = dragSource!!.findViewById(R.id.piece_image)
                            cellView!!.alpha = 0f
                            cellView!!.getLocationInWindow(tempLocation)
                            floatingView?.translationX = tempLocation[0] * 1f
                            floatingView?.translationY = tempLocation[1] * 1f
                            lastRawX = e.rawX
                            lastRawY = e.rawY
                            floatingView?.visibility = View.VISIBLE
                            floatingView?.rotate = cellView!!.rotate
                            val drawable = cellView!!.drawable
                            floatingView?.setImageDrawable(drawable)
                        }
                    }
                    // Until the drag starts, and on the event that starts it, the event also goes
                    // to normal scrolling.
                    return super.onTouchEvent(e)
                }

                // e.y below zero means the finger is above the list's top edge.
                if (e.y < 0) { // 从列表顶部滑出去了
                    // 从上方滑出去，则进行动画
                    // 从列表中删除
                    if (!animating) { // 刚刚开始滑出去
                        // This relies on the cell's image view holding its JigsawPiece as its tag.
                        val draggedPiece = cellView!!.tag as JigsawPiece

                        var currentScale = 1f
                        if (zoomLayout != null) {
                            currentScale = zoomLayout!!.scale
                        }

                        val pieceWidth = draggedPiece.bitmap!!.width * EditImageManager.pieceScale * currentScale
                        val pieceHeight = draggedPiece.bitmap!!.height * EditImageManager.pieceScale * currentScale

                        val targetX = e.rawX - pieceWidth / 2
                        val targetY = e.rawY - pieceHeight - dragOffset * currentScale * EditImageManager.pieceScale
                        lastX = e.rawX
                        lastY = e.rawY
                        this.animator = PieceFlyAnimator(floatingView!!, targetX, targetY, pieceWidth, Runnable {
                            animator = null
                        })
                        animator?.start()
                        // The piece leaves the lists only at the first exit of the gesture. Later
                        // exits after coming back only restart the fly animation.
                        if (!pieceRemoved) {
                            pieceRemoved = true // 标记数据源中已移除了，如果需要再插入进去
                            val piece = dragGroup!!.firstPiece
                            visiblePieces.remove(piece)
                            allPieces.remove(piece)
                            adapter?.notifyItemRemoved(touchedPosition)
                        }
                    } else {
                        floatingView!!.let {
                            it.translationX = it.translationX + (e.rawX - lastX)
                            it.translationY = it.translationY + (e.rawY - lastY)
                            lastX = e.rawX
                            lastY = e.rawY
                        }
                    }
                    animating = true
                } else { // 再回来
                    // Coming back into the list cancels any shrinking and shows the ghost at full
                    // size under the finger.
                    if (animating && dragGroup != null) { // 曾经是飞出去状态
                        // A fly-out still running would go on shrinking and moving the ghost.
                        animator?.cancel()
                        animator = null
                        floatingView?.apply {
                            scaleX = 1f
                            scaleY = 1f
                            translationX = e.rawX - pieceSize / 2
                            translationY = e.rawY - pieceSize / 2
                        }

                        lastRawX = e.rawX
                        lastRawY = e.rawY
                        animating = false
                    } else { // 一直在上边
                        floatingView?.apply {
                            // Before the piece is removed, the ghost slides only vertically over
                            // its cell.
                            if (pieceRemoved) {
                                this.translationX -= lastRawX - e.rawX
                            }
                            this.translationY -= lastRawY - e.rawY
                            lastRawX = e.rawX
                            lastRawY = e.rawY
                        }
                    }
                }
                // Once the drag has started, returning true without calling super stops the list
                // from scrolling.
                return true
            }
            // A cancel (a parent took the gesture) ends the drag as a lift does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 如果是飞出去状态
                if (animating) { // 拒绝添加
                    // A release while the ghost is flown out reports the ghost's translation as
                    // the drop point.
                    listener?.onGroupDropped(
                        dragGroup,
                        floatingView!!.translationX,
                        floatingView!!.translationY,
                        true
                    )
                    listener?.onGroupReleased(dragGroup)
                    this.resetFloatingView()
                } else {
                    if (dragStarted) {
                        if (pieceRemoved) { // 将被移除的再插进去，插到触摸的位置
                            // A removed piece goes back at the position under the finger, or at 0
                            // when no child is found there.
                            val child = this.findChildViewUnder(e.x, e.y)
                            val position = if (child != null) {
                                child.findViewById<EditPieceFlickerImageView>(R.id.piece_image)
                                    .getLocationInWindow(tempLocation)
                                val manager = layoutManager as LinearLayoutManager
                                manager.getPosition(child)
                            } else { // 暂时不考虑没拖到child上的情况
                                0
                            }
                            if (position == 0) {
                                this.scrollToPosition(0)
                            }
                            val piece = dragGroup!!.firstPiece
                            this.insertPiece(position, piece)
                            this.adapter?.notifyItemInserted(position)
                            resetFloatingView()
                        } else { // 飞回去
                            // A drag that never left the list flies the ghost back to its cell's
                            // window position, recorded in tempLocation when the drag started, and
                            // resets it when the animation ends.
                            animator = PieceFlyAnimator(floatingView!!,
                                tempLocation[0] * 1f,
                                tempLocation[1] * 1f,
                                pieceSize,
                                Runnable {
                                    resetFloatingView()
                                })
                            animator?.start()
                        }
                    }
                }
                // All gesture state is cleared on every release or cancel.
                this.touchedPosition = -1
                this.dragStarted = false
                animating = false
                pieceRemoved = false
                this.dragGroup = null
                this.dragSource = null
                return super.onTouchEvent(e)
            }
        }
        return super.onTouchEvent(e)
    }

    // 重新插入列表的指定位置
    private fun insertPiece(position: Int, piece: JigsawPiece) {
        // The same position is used in both lists, so they keep matching order while they hold the
        // same pieces.
        this.visiblePieces.add(position, piece)
        this.allPieces.add(position, piece)
    }

    // 重置浮动View
    private fun resetFloatingView() {
        // Clearing the drawable marks the ghost as free for the next drag, as checked in
        // onTouchEvent.
        this.cellView?.alpha = 1f
        this.floatingView?.scaleX = 1f
        this.floatingView?.scaleY = 1f
        this.floatingView?.visibility = View.GONE
        this.floatingView?.setImageDrawable(null)

        // Cancelling stops a running fly animation from moving or shrinking the hidden ghost.
        animator?.cancel()
        animator = null
    }

    // 飞出可视区域动画
    private class PieceFlyAnimator(private val target : View,
                                   targetX : Float,
                                   targetY : Float,
                                   targetWidth : Float,
                                   onEnd : Runnable?
    ) : ValueAnimator() {
        init {
            // The animation runs from 0 to 1 over 300 ms, slowing down as it goes.
            setFloatValues(0f, 1f)
            duration =  300L
            interpolator = DecelerateInterpolator()
            val mWidth = target.width
            // diff is the current translation minus the target. Over the animation, the total
            // subtracted equals diff, so the view reaches the target plus any shifts made by other
            // code meanwhile.
            val lastXDiff = target.translationX - targetX
            val lastYDiff = target.translationY - targetY
            val scaleLessen = mWidth - targetWidth
            var lastXDest = 0f
            var lastYDest = 0f
            // A pivot at the top-left keeps the translation pointing at the shrunk view's corner.
            target.pivotX = 0f
            target.pivotY = 0f
            addUpdateListener { animation ->
                val factor = animation.animatedValue as Float
                // Only the change in factor times diff since the last frame is applied, so the
                // finger-follow code can also move the view during the animation.
                target.translationX = lastXDest - factor * lastXDiff + target.translationX
                lastXDest = factor * lastXDiff
                target.translationY = lastYDest - factor * lastYDiff + target.translationY
                lastYDest = factor * lastYDiff
                try {
                    // The width shrinks linearly from the view's width to targetWidth. For
                    // example, 300 to 200 gives a scale of 0.833 at factor 0.5 and 0.667 at factor
                    // 1.
                    target.scaleX = (mWidth - factor * scaleLessen) / mWidth
                    target.scaleY = target.scaleX
                } catch (e : Exception) {
                    e.printStackTrace()
                }
                // onEnd runs on the frame where the factor reaches 1. A cancelled animation does
                // not reach it, so onEnd does not run.
                if (factor == 1f && onEnd != null) {
                    onEnd.run()
                }
            }
        }
    }

}
