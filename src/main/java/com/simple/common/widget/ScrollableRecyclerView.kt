/*
 * With paging disabled both touch handlers return false without reaching the RecyclerView
 * versions, so the list neither intercepts child touches nor scrolls by drag; scrolling started
 * from code does not pass through these overrides.
 */
package com.simple.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose touch scrolling can be switched off via [setPagingEnabled].
 */
class ScrollableRecyclerView : RecyclerView {

    private var isPagingEnabled : Boolean = true

    /**
     * A null context throws here through the force-unwrap.
     */
    constructor(context : Context?): super(context!!)

    constructor(context: Context?,attrs : AttributeSet?) : super(context!!,attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onTouchEvent(event)
    }

    fun setPagingEnabled(isPagingEnabled : Boolean){
        this.isPagingEnabled = isPagingEnabled
    }
}
