/*
 * Counts image impressions in a RecyclerView with a LinearLayoutManager. When scrolling settles,
 * each position that is fully on screen and whose view carries a JigsawImage tag sends one
 * "pic_show" analytics event. showedList remembers positions already reported, so they are not
 * counted again until they leave the visible range entirely; partly visible positions stay
 * remembered. triggerFindCompletelyVisibleView can also be called directly, and resetShowState
 * makes every position countable again.
 */
package com.simple.common.widget

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.jigsaw.JigsawImage

class FindCompletelyVisibleScrollListener(val mRecyclerView: RecyclerView) : RecyclerView.OnScrollListener() {

    /**
     * Keyed by adapter position, not image id.
     */
    private var showedList : HashSet<Int> = HashSet<Int>()
    private val waitShowList = ArrayList<Int>()
    private val waitRemoveList = ArrayList<Int>()

    var isIdle = true

    /**
     * A null view, a null tag or a tag of another type all give null.
     */
    private fun getImageIdIfCan(view : View?): String?
    {
        view?.tag?.let {
            return if((view.tag as? JigsawImage) == null){
                null
            }else{
                (view.tag as JigsawImage).id
            }
        }
        return null
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            isIdle = true
            triggerFindCompletelyVisibleView()
        }else{
            isIdle = false
        }
    }

    fun triggerFindCompletelyVisibleView()
    {
        (mRecyclerView.layoutManager as? LinearLayoutManager)?.let {
            val startCompletelyVisible = it.findFirstCompletelyVisibleItemPosition()
            val endCompletelyVisible = it.findLastCompletelyVisibleItemPosition()
            // Either end being -1 means no item is fully visible, so nothing is reported or
            // forgotten.
            if(startCompletelyVisible!=-1 && endCompletelyVisible!=-1) {
                waitShowList.clear()
                waitRemoveList.clear()
                // E.g. fully visible 3..5, visible 2..6 and showedList {2, 4, 9}: 3 and 5 wait to
                // be shown, 9 is removed, 2 and 4 stay.
                val completelyVisibleRange = startCompletelyVisible..endCompletelyVisible
                val allVisibleRange = it.findFirstVisibleItemPosition()..it.findLastVisibleItemPosition()
                completelyVisibleRange.forEach { completelyVisibleIndex ->
                    if (!showedList.contains(completelyVisibleIndex)) {
                        waitShowList.add(completelyVisibleIndex)
                    }
                }
                // Forget positions that have scrolled fully out of view
                showedList.forEach { showedIndex ->
                    if (showedIndex !in allVisibleRange) {
                        waitRemoveList.add(showedIndex)
                    }
                }
                // Removals are gathered first and applied after the loop, because removing from a
                // HashSet while iterating it throws ConcurrentModificationException.
                waitRemoveList.forEach { removeIndex ->
                    showedList.remove(removeIndex)
                }
                waitShowList.forEach { waitShowIndex ->
                    if (getImageIdIfCan(it.findViewByPosition(waitShowIndex)) != null) {
                        showedList.add(waitShowIndex)
                        // 用户真正完整看到了这张图片
                        FirebaseAnalyze.sendEvent("pic_show")
                    }
                }

            }
        }
    }

    fun resetShowState()
    {
        showedList.clear()
    }

}
