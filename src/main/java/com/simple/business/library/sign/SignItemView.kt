/*
 * A sign-in calendar tile for a regular day, with one reward slot and a rounded background.
 * `onFinishInflate` builds the content, and `bind` then switches between masked, open and rewarded
 * looks from the item's state. `bind` relies on the lateinit views assigned in `onFinishInflate`,
 * so inflation has to finish first. `onMeasure` reuses the width spec as the height spec.
 */
package com.simple.business.library.sign

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.common.model.library.SignItem
import com.simple.common.widget.StrokeTextView

open class SignItemView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    private lateinit var contentView: ViewGroup
    private lateinit var rewardLayout: ViewGroup
    private lateinit var checkIcon: ImageView
    private lateinit var maskLayout: ViewGroup
    private lateinit var dayLabel: StrokeTextView
    private lateinit var dayNumber: StrokeTextView

    /**
     * Each branch sets the background and then the visibility of mask, reward and check, leaving
     * exactly one of the three visible.
     */
    fun bind(item: SignItem) {
        when(item.state) {
            SignItem.STATE_CLOSE -> {
                contentView.setBackgroundResource(item.getMaskImageResId())

                val strokeColor = item.getMaskStrokeColor()
                dayLabel.setStrokeColor(strokeColor)
                dayLabel.text = " ${context.getString(R.string.day)} "

                dayNumber.setStrokeColor(strokeColor)
                // Shows the zero-based day plus one, so a dayNum of 0 displays " 1 ".
                dayNumber.text = " ${item.dayNum + 1} "

                maskLayout.visibility = View.VISIBLE

                rewardLayout.visibility = View.GONE
                checkIcon.visibility = View.GONE
            }
            SignItem.STATE_OPEN -> {
                contentView.setBackgroundResource(R.drawable.bg_color_640048ac_r_12)
                maskLayout.visibility = View.GONE
                rewardLayout.visibility = View.VISIBLE
                checkIcon.visibility = View.GONE
                val rewardList = item.getRewardList()

                // There is a single slot, so the reward list must hold at most one entry.
                val iconIds = intArrayOf(R.id.icon)
                val textIds = intArrayOf(R.id.text)
                for (i in rewardList.indices) {
                    val iconView = contentView.findViewById<ImageView>(iconIds[i])
                    val textView = contentView.findViewById<TextView>(textIds[i])
                    rewardList[i].fillRewardForSign(iconView, textView)
                }
            }
            SignItem.STATE_REWARDED -> {
                // Disables this tile once its reward has been claimed.
                isEnabled = false
                contentView.setBackgroundResource(R.drawable.bg_color_640048ac_r_12)
                rewardLayout.visibility = View.GONE
                maskLayout.visibility = View.GONE
                checkIcon.visibility = View.VISIBLE
            }
        }

    }

    final override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated with a null parent, then added with full width and its own wrapped height
        // inside this tile.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_sign_day, null, false) as ViewGroup
        rewardLayout = contentView.findViewById(R.id.rewardLayout)
        checkIcon = contentView.findViewById(R.id.checkIcon)
        maskLayout = contentView.findViewById(R.id.maskLayout)
        dayLabel = contentView.findViewById(R.id.dayLabel)
        dayNumber = contentView.findViewById(R.id.dayNumber)
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the tile square when the width is exact.
        // An EXACTLY 200 px width gives a 200 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
