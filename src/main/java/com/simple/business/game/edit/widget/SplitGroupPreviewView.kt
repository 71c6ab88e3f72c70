/*
 * Draws a two-row grid of numbered split groups over the image and reports taps on them.
 * bindJigsawImage rebuilds one GroupCell per group from the difficulty's group count and the
 * view's current size, so it needs to run after layout. onDraw has each cell paint its mask,
 * outline and badge with one shared Paint, then draws the outer border on top. onTouchEvent turns
 * a press that stays within 30 pixels into a callback for the cell under the down point, skipping
 * completed groups.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import com.simple.business.game.edit.EditImageManager
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage

import kotlin.math.abs

/**
 * 切图组预览
 */
class SplitGroupPreviewView(context: Context, attr: AttributeSet) :
    AppCompatImageView(context, attr) {

    /** 遮罩颜色 */
    private val maskColor = Color.parseColor("#cc000000")

    /** 高亮显示颜色 */
    private val highlightColor = Color.parseColor("#40FFFFFF")

    /** 边框颜色 */
    private val strokeColor = Color.parseColor("#f7f7f7")

    /** 正在进行的切图组-颜色 */
    private val selectedColor = Color.parseColor("#8458DC")

    /** 已经完成的切图组-颜色 */
    private val doneColor = Color.parseColor("#6EC814")

    /**
     * Rebuilt by every bindJigsawImage call; list position is the group index minus one, which
     * setFirstCellActive relies on for group 1.
     */
    private val cells = mutableListOf<GroupCell>()
    private var listener: OnGroupSelectedListener? = null
    /**
     * Shared by the view and every GroupCell; each draw step sets its own color and style first,
     * so nothing carries over between steps.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokeWidth = context.resources.getDimension(R.dimen.size_2dp)
    private val icon = BitmapFactory.decodeResource(context.resources, R.drawable.tip_complete)

    init {
        paint.strokeWidth = strokeWidth
        paint.textAlign = Paint.Align.CENTER
        // A failed font load is caught and logged, so construction still succeeds with the default
        // typeface.
        try {
            paint.typeface = ResourcesCompat.getFont(context, R.font.bd_f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否需要高亮显示第一个模块
     */
    fun setFirstCellActive(active: Boolean) {
        // Has no effect before bindJigsawImage; the flag lives on the cell, so the next bind drops
        // it.
        if (cells.isEmpty()) return
        cells[0].setActive(active)
        invalidate()
    }

    fun bindJigsawImage(
        jigsawImage: JigsawImage,
        listener: OnGroupSelectedListener?,
        selectedIndex: Int
    ) {
        this.cells.clear()
        this.listener = listener
        val difficulty = Difficulty(jigsawImage.difficulty)
        val totalGroups = difficulty.splitGroupCount
        // Groups fill two rows, so the column count is half the total. With 8 groups in a 400 by
        // 200 view this gives 4 columns of 100 by 100 cells.
        val columnCount = totalGroups / 2
        val cellWidth = (width * 1f / columnCount)
        val cellHeight = (height / 2f)
        // Indices start at 1. Continuing the example, index 6 gets column (6-1)%4 = 1 and row 1,
        // so its rect runs from 100,100 to 200,200.
        for (index in 1..totalGroups) {
            val line = (index - 1) % columnCount
            val row = if (index <= columnCount) 0 else 1
            val cellLeft = (line * cellWidth)
            val cellTop = (row * cellHeight)
            // Selection is checked before completion, so the selected group is drawn as selected
            // even if it is already complete.
            val cellState = when {
                index == selectedIndex -> CELL_STATE_SELECTED
                EditImageManager.isGroupComplete(jigsawImage, index) -> CELL_STATE_COMPLETE
                else -> CELL_STATE_NORMAL
            }
            cells.add(
                GroupCell(
                    index,
                    RectF(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight),
                    cellState
                )
            )
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (cell in cells) {
            cell.draw(canvas, paint)
        }

        //Draw border
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        // Drawn after the cells so it covers their outer edges; insetting by half the stroke width
        // keeps the whole line inside the view.
        canvas.drawRect(
            strokeWidth / 2,
            strokeWidth / 2,
            width - strokeWidth / 2,
            height - strokeWidth / 2,
            paint
        )
    }

    /**
     * Touch state for one gesture: the press point and whether the gesture has turned into a drag.
     */
    private var downX = 0f
    private var downY = 0f
    private var moved = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                // Once the finger moves 30 pixels or more on either axis from the press point, the
                // gesture counts as a drag and can no longer select.
                if (!moved && (abs(downX - x) >= 30 || abs(downY - y) >= 30)) {
                    moved = true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!moved) {
                    // Hit-testing uses the down point, not the up point. RectF.contains excludes
                    // the right and bottom edges, so a point on a shared edge matches only one
                    // cell.
                    for (cell in cells) {
                        if (cell.rect.contains(
                                downX,
                                downY
                            ) && cell.state != CELL_STATE_COMPLETE
                        ) {
                            listener?.onGroupSelected(cell.index)
                        }
                    }
                    invalidate()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // Marking a cancelled gesture as moved keeps a later up from selecting.
                moved = true
            }
        }
        // Consuming every event, the down included, makes this view receive the moves and the up
        // that follow.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both dimensions measures the height under the width's
        // constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * One group's rect and state; state is fixed at bind time, while active is a separate
     * highlight toggled by setFirstCellActive.
     */
    private inner class GroupCell(val index: Int, val rect: RectF, val state: Int) {

        private var active = false

        fun draw(canvas: Canvas, paint: Paint) {
            var cellMaskColor = maskColor
            // A selected or active cell gets the lighter highlight instead of the dark mask, so
            // the image shows through it.
            if ((state == CELL_STATE_SELECTED) || active) {
                cellMaskColor = highlightColor
            }
            paint.color = cellMaskColor
            paint.style = Paint.Style.FILL
            canvas.drawRect(rect, paint)
            paint.style = Paint.Style.STROKE
            paint.color = strokeColor
            canvas.drawRect(rect, paint)
            // Text size and badge radius scale with the cell: a 100 pixel wide cell gives text of
            // about 27.8 and a circle radius of about 23.1.
            paint.textSize = rect.width() / 3.6f
            paint.style = Paint.Style.FILL
            val radius = paint.textSize / 1.2f
            if (state == CELL_STATE_COMPLETE) {
                paint.color = doneColor
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint)
                // The icon keeps its own bitmap size and is only centered, so it does not scale
                // with the cell.
                canvas.drawBitmap(
                    icon,
                    rect.centerX() - icon.width / 2f,
                    rect.centerY() - icon.height / 2f,
                    paint
                )
            } else if (state == CELL_STATE_SELECTED) {
                paint.color = selectedColor
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint)
                paint.color = Color.WHITE
                // Shifting the baseline down by a third of the text size roughly centers the
                // digits vertically.
                canvas.drawText(
                    index.toString(),
                    rect.centerX(),
                    rect.centerY() + paint.textSize / 3,
                    paint
                )
            } else {
                paint.color = Color.WHITE
                canvas.drawText(
                    index.toString(),
                    rect.centerX(),
                    rect.centerY() + paint.textSize / 3,
                    paint
                )
            }
        }

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    interface OnGroupSelectedListener {
        fun onGroupSelected(index: Int)
    }

    companion object {
        private const val CELL_STATE_NORMAL = 1
        private const val CELL_STATE_SELECTED = 2
        private const val CELL_STATE_COMPLETE = 3
    }
}
