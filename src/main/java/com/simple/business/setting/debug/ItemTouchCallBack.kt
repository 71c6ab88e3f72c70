/*
 * Lets a RecyclerView reorder items by dragging. ItemTouchHelper asks getMovementFlags for the
 * allowed directions and reports each drag step through onMove, and this class forwards the
 * adapter positions to the ItemTouchListener set with setListener. A held item is scaled up in
 * onSelectedChanged and restored in clearView. The listener must be set before any drag or swipe
 * callback fires, because those callbacks dereference it with !!.
 */
package com.simple.business.setting.debug

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class ItemTouchCallBack : ItemTouchHelper.Callback() {
    // 记录拖放监听
    private var listener: ItemTouchListener? = null

    final override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    )
            : Int {
        var drag = 0
        // Swipe flags stay 0, so no swipe direction is enabled.
        val swipe = 0
        // 设置拖动的方向
        val layoutManager = recyclerView.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so the grid check must come first. Any
        // other layout manager gets no drag direction.
        if (layoutManager is GridLayoutManager) {
            // 网格布局管理器：上下左右拖放
            drag =
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else if (layoutManager is LinearLayoutManager) {
            // 线性布局管理器：左右拖放
            drag = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }
        // 设置拖动的方向
        return makeMovementFlags(drag, swipe)
    }

    /** 当拖动item时回调  */
    final override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    )
            : Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // 设置回调交换数据
        listener!!.onMove(fromPosition, toPosition)
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // dragged item at its new position.
        return true
    }

    /** 当滑动item时回调  */
    final override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 设置回调删除Item
        listener!!.onSwiped()
    }

    /** 设置滑动监听  */
    fun setListener(listener: ItemTouchListener?) {
        this@ItemTouchCallBack.listener = listener
    }

    /** 当长按选中item时候回调  */
    final override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // 长按状态下Item整体稍微放大
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // A non-idle action state comes with the selected holder, which is why viewHolder is
            // dereferenced here.
            viewHolder!!.itemView.scaleX = 1.2f
            viewHolder.itemView.scaleY = 1.2f
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    /** 当拖动或滑动结束后恢复Item大小  */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.scaleX = 1.0f
        viewHolder.itemView.scaleY = 1.0f
    }

    // 监听器接口
    interface ItemTouchListener {
        fun onMove(from: Int, to: Int)
        fun onSwiped()
    }

}
