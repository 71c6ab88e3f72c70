/*
 * Two flags adjust ViewPager behaviour. isPagingEnabled makes both touch handlers return false, so
 * swipes are ignored, and disableAnim sends the one-argument setCurrentItem to the two-argument
 * form with smoothScroll false, so pages jump instead of sliding.
 */
package com.simple.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be switched off and whose page changes can skip the animation.
 */
class ScrollableViewPager : ViewPager {

    private var disableAnim: Boolean = false
    private var isPagingEnabled : Boolean = true

    constructor(context : Context?): super(context!!)

    constructor(context: Context?,attrs : AttributeSet?) : super(context!!,attrs)

    /**
     * Only this one-argument overload checks disableAnim; callers passing smoothScroll themselves
     * get exactly what they pass.
     */
    override fun setCurrentItem(item: Int) {
        if(disableAnim)
        {
            this.setCurrentItem(item,false)
            return
        }
        super.setCurrentItem(item)
    }

    /**
     * The && short-circuits, so with paging off the ViewPager never sees the event.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onTouchEvent(event)
    }

    fun setDisableAnim(disableAnim: Boolean)
    {
        this.disableAnim = disableAnim
    }

    fun setPagingEnabled(isPagingEnabled : Boolean){
        this.isPagingEnabled = isPagingEnabled
    }
}
