/*
 * A horizontal LinearLayoutManager that restyles the children's labels on every horizontal scroll.
 * Labels grow toward full size, move back up and blend from the unselected toward the selected
 * color as their center nears the middle of the list. The child with the largest scale becomes the
 * selection, and the listener hears about it whenever that index changes. A start position given
 * to the constructor is applied on the first layout that has items, unless saved state is restored
 * first. Smooth scrolls use a custom scroller with its own per-pixel speed.
 */
package com.simple.business.game.difficulty

import com.simple.R
import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.DisplayMetrics
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 水平方向调整子控件位置，选中的控件放大，不选中的缩小+向下移动一段距离
 */
class DifficultyLayoutManager(ctx: Context, position: Int) : LinearLayoutManager(ctx, HORIZONTAL, false) {

    private var context = ctx
    private var listener: OnPositionSelectedListener? = null
    /**
     * Start position to apply on the first layout; -1 means nothing is pending.
     */
    private var pendingPosition: Int = position
    private val argbEvaluator = ArgbEvaluator()
    private val shrinkFactor = 1f / 3
    private val translationOffset = context.resources.getDimension(R.dimen.dp_4)
    private val selectedColor = Color.parseColor("#62469B")
    private val unselectedColor = Color.parseColor("#A594C2")
    private var selectedPosition = -1
    private val notifyDuringScroll = true
    private var lastNotifiedPosition = -1

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Lays out up to 10000 px beyond each edge, so items far from view stay attached and get
        // styled by the loop in scrollHorizontallyBy.
        extraLayoutSpace[0] = 10000
        extraLayoutSpace[1] = 10000
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Runs the scroll path by one pixel so label styling and selection also happen on each
        // layout pass.
        scrollHorizontallyBy(+1, recycler, state)
        if (pendingPosition >= 0 && state.itemCount > 0) {
            scrollToPositionWithOffset(pendingPosition, 0)
            // Cleared so later layouts do not jump back to the start position.
            pendingPosition = -1
        }
        super.onLayoutChildren(recycler, state)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Restored scroll state wins over the constructor's start position.
        pendingPosition = -1
        super.onRestoreInstanceState(state)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && !notifyDuringScroll) {
            if (lastNotifiedPosition != selectedPosition) {
                lastNotifiedPosition = selectedPosition
                listener?.onPositionSelected(selectedPosition)
            }
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // 自动处理滚动
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)

        val centerX = width / 2.0f
        val childCount = childCount
        var maxScale = 0f
        var scaleFactor = 0f
        var maxScaleIndex = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val label: TextView = child.findViewById(R.id.label)

            // 获取子view中心点坐标
            val childCenterX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            // 计算与中心点的距离
            val distance = centerX - childCenterX

            // Worked case: with width 900 the range is 300; a child 150 px from center gets ratio
            // 0.5, so scale is 1 - (1/3)(0.5) ≈ 0.83, a downward shift of half of dp_4, and a
            // color halfway between the two colors. Past 300 px the label stays at scale 2/3 with
            // the full shift.
            if (abs(distance) <= width / 3f) {
                // 离中心位置越近系数越大
                scaleFactor = 1f - shrinkFactor * 1f * (abs(distance) / (width / 3f))
                label.scaleX = scaleFactor
                label.scaleY = scaleFactor
                label.translationY = translationOffset * (abs(distance) / (width / 3f))
                val color: Int = argbEvaluator.evaluate((abs(distance) / (width / 3f)), selectedColor, unselectedColor) as Int
                label.setTextColor(color)
            } else {
                label.scaleX = 1f - shrinkFactor
                label.scaleY = 1f - shrinkFactor
                label.translationY = translationOffset
                label.setTextColor(unselectedColor)
            }

            // 记录系数最大的position
            if (maxScale < scaleFactor) {
                maxScale = scaleFactor
                maxScaleIndex = i
            }
        }

        // 回调选中回调
        if (maxScaleIndex != selectedPosition) {
            selectedPosition = maxScaleIndex
            if (notifyDuringScroll) {
                listener?.onPositionSelected(maxScaleIndex)
            }
        }

        return scrolled
    }

    override fun smoothScrollToPosition(view: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = MyLinearSmoothScroller()
        smoothScroller.setTargetPosition(position)
        startSmoothScroll(smoothScroller)
    }

    inner class MyLinearSmoothScroller : LinearSmoothScroller(getHostContext()) {
        override fun getHorizontalSnapPreference(): Int {
            // SNAP_TO_ANY aligns the target only if it is not fully visible, moving it to
            // whichever edge is nearer.
            return SNAP_TO_ANY
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel, e.g. at 480 dpi 100/480 ≈ 0.21 ms, four times slower than
            // the default 25/densityDpi.
            return 100f / displayMetrics.densityDpi
        }
    }

    fun getHostContext(): Context {
        return context
    }

    interface OnPositionSelectedListener {
        fun onPositionSelected(position: Int)
    }

    fun setListener(listener: OnPositionSelectedListener?) {
        this.listener = listener
    }
}
