/*
 * A milestone gift box for the monthly quest strip. `bindDays` picks a coloured icon for 3, 7, 14
 * or 21 days and reads the matching claimed flag from `QuestsManager.progressInfo`. A claimed box
 * switches to the opened icon and disables its root. Every call also sets a fresh click listener
 * and the "N Days" label. The root is inflated at construction and added in `onFinishInflate`, and
 * `iconView` stays public so the month view can animate it.
 */
package com.simple.business.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.overlay.BoxClickListener
import app.quests.QuestsManager
import com.simple.R
import com.simple.common.widget.scale.AnimationScaleLinearLayout

class QuestsBoxView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    companion object {
        const val DEFAULT_STATE = 0
    }

    private val rootLayout: AnimationScaleLinearLayout = LayoutInflater.from(context).inflate(R.layout.item_quests_box, null, false) as AnimationScaleLinearLayout
    val iconView: ImageView = rootLayout.findViewById(R.id.giftIcon)
    private val daysText: TextView = rootLayout.findViewById(R.id.title)

    fun bindDays(days: Int) {
        val value = QuestsManager.progressInfo
        // A day count other than 3, 7, 14 or 21 leaves the icon unchanged and counts as unclaimed,
        // so the box stays enabled.
        val isRewarded = when(days) {
            3 -> {
                iconView.setImageResource(R.drawable.ic_gift_red)
                value.monthRewarded3
            }
            7 -> {
                iconView.setImageResource(R.drawable.ic_gift_gold)
                value.monthRewarded7
            }
            14 -> {
                iconView.setImageResource(R.drawable.ic_gift_purple)
                value.monthRewarded14
            }
            21 -> {
                iconView.setImageResource(R.drawable.ic_gift_rainbow)
                value.monthRewarded21
            }
            else -> false
        }
        if(isRewarded) {
            // Replaces the coloured icon set just above.
            iconView.setImageResource(R.drawable.ic_gift_opened)
            rootLayout.isEnabled = false
        } else {
            rootLayout.isEnabled = true
        }
        // A new `BoxClickListener` carrying the day count replaces any earlier listener on every
        // bind.
        rootLayout.setOnClickListener(BoxClickListener(days))
        // For example, 14 displays "14 Days".
        daysText.text = "$days Days"
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.addView(rootLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

}
