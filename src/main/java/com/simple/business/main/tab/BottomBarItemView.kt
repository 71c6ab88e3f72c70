/*
 * Draws one bottom-bar tab as a label and two Lottie animations, one played when the tab becomes
 * selected and one when it becomes unselected. A static icon is hidden the first time the tab is
 * selected. bindContent loads the text and animations. setTabSelected then swaps which animation
 * is visible and drives its progress from 0 to 1 with a ValueAnimator. Clicks on the inner click
 * target are reported as clicks on the item itself.
 */
package com.simple.business.main.tab

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.simple.R

class BottomBarItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var staticIcon: View? = null
    private var selectedIcon: LottieAnimationView? = null
    private var unselectedIcon: LottieAnimationView? = null
    private var label: TextView? = null
    private var clickTarget: View? = null
    private var selectedDuration = 700
    private var unselectedDuration = 500
    /**
     * Last applied state; setTabSelected compares against it, so repeating the current state
     * replays no animation.
     */
    private var selected = false
    private var tabAnimator: ValueAnimator? = null
    private var unselectedColor = Color.parseColor("#A594C2")
    private var selectedColor = Color.parseColor("#7148C3")

    init {
        val root = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_item, this)
        staticIcon = root.findViewById(R.id.icon_image)
        selectedIcon = root.findViewById(R.id.icon_selected)
        unselectedIcon = root.findViewById(R.id.icon_unselected)
        label = root.findViewById(R.id.icon_text)
        clickTarget = root.findViewById(R.id.click_target)
    }

    fun setTabSelected(selected: Boolean, initializing: Boolean) {
        if (selected) {
            // The static icon is only ever hidden; nothing here shows it again.
            staticIcon!!.visibility = View.GONE
        }
        this.selectedIcon!!.visibility = if (selected) VISIBLE else GONE
        this.unselectedIcon!!.visibility = if (selected) GONE else VISIBLE
        // Initializing jumps both animations to their end frames without animating. For example,
        // initializing with selected=true leaves the selected icon at progress 1 and, since the
        // stored state now matches, returns at the next check.
        if (initializing) {
            this.selectedIcon!!.setProgress(if (selected) 1f else 0f)
            this.unselectedIcon!!.setProgress(if (selected) 0f else 1f)
            this.selected = selected
            label!!.setTextColor(if (selected) selectedColor else unselectedColor)
        }
        if (selected == this.selected) {
            return
        }
        this.selected = selected
        // Progress is reset so the incoming animation starts from its first frame. For example,
        // deselecting sets the unselected icon to 0, and the animator then takes it to 1 over 500
        // ms.
        this.selectedIcon!!.setProgress(if (selected) 0f else 1f)
        this.unselectedIcon!!.setProgress(if (selected) 1f else 0f)
        // Cancelling the running animator keeps two animators from driving the icons at once when
        // taps come quickly.
        this.tabAnimator?.cancel()
        val tabAnimator = ValueAnimator()
        this.tabAnimator = tabAnimator
        if (selected) {
            tabAnimator.setDuration(selectedDuration.toLong())
            tabAnimator.setFloatValues(0f, 1f)
            tabAnimator.addUpdateListener { updateSelectedFrame(it) }
            label!!.setTextColor(selectedColor)
        } else {
            tabAnimator.setDuration(unselectedDuration.toLong())
            tabAnimator.setFloatValues(0f, 1f)
            tabAnimator.addUpdateListener { updateUnselectedFrame(it) }
            label!!.setTextColor(unselectedColor)
        }
        tabAnimator.start()
    }

    fun bindContent(unselectedResId: Int, selectedResId: Int, labelResId: Int) {
        label!!.setText(labelResId)
        // Loaded synchronously from raw resources; if loading fails, the result has no value and
        // that icon keeps its previous composition.
        LottieCompositionFactory.fromRawResSync(getContext(), unselectedResId).value?.let {
            unselectedIcon!!.setComposition(it)
        }
        LottieCompositionFactory.fromRawResSync(getContext(), selectedResId).value?.let {
            selectedIcon!!.setComposition(it)
        }
    }

    private fun updateUnselectedFrame(animation: ValueAnimator) {
        unselectedIcon!!.setProgress(animation.animatedValue as Float)
    }

    private fun updateSelectedFrame(animation: ValueAnimator) {
        selectedIcon!!.setProgress(animation.animatedValue as Float)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // The wrapper passes this item, not the inner target, so the bar can match the clicked
        // view's id against its items.
        clickTarget!!.setOnClickListener(OnClickListener {
            view -> l?.onClick(this@BottomBarItemView)
        })
    }
}
