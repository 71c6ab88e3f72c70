/*
 * A sign-in calendar tile for a seventh-day slot. After `onFinishInflate` builds its content,
 * `bind` shows one of three looks from the item's state: a masked day number, up to two rewards,
 * or a check mark. `onFinishInflate` must run before `bind`, because `bind` uses the lateinit
 * views that it assigns. `onMeasure` keeps the width the parent gives and forces the height from
 * the screen width.
 */
package com.simple.business.library.sign

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.common.model.library.SignItem
import com.simple.common.widget.StrokeTextView

open class SignItemDay7View(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    private lateinit var contentView: ViewGroup
    private lateinit var rewardLayout: ViewGroup
    private lateinit var checkIcon: ImageView
    private lateinit var maskLayout: ViewGroup
    private lateinit var dayLabel: StrokeTextView
    private lateinit var dayNumber: StrokeTextView

    /**
     * The `requestLayout` call makes `onMeasure` run again, so the forced height is recomputed. In
     * each branch only one of mask, reward and check shows, and the other two are set to GONE.
     */
    fun bind(item: SignItem) {
        this.requestLayout()
        when(item.state) {
            SignItem.STATE_CLOSE -> {
                contentView.setBackgroundResource(item.getMaskImageResId())
                val strokeColor = item.getMaskStrokeColor()
                dayLabel.setStrokeColor(strokeColor)
                dayLabel.text = " ${context.getString(R.string.day)} "

                dayNumber.setStrokeColor(strokeColor)
                // Shows the zero-based day plus one, so a dayNum of 6 displays " 7 ", with one
                // space on each side.
                dayNumber.text = " ${item.dayNum + 1} "

                maskLayout.visibility = View.VISIBLE

                checkIcon.visibility = View.GONE
                rewardLayout.visibility = View.GONE
            }
            SignItem.STATE_OPEN -> {
                contentView.setBackgroundResource(R.drawable.bg_sign_day7)
                maskLayout.visibility = View.GONE

                rewardLayout.visibility = View.VISIBLE
                checkIcon.visibility = View.GONE

                val rewardList = item.getRewardList()

                // Slot i gets reward i, so the reward list must hold at most two entries, one per
                // id pair.
                val iconIds = intArrayOf(R.id.icon, R.id.icon2)
                val textIds = intArrayOf(R.id.text, R.id.text2)
                for (i in rewardList.indices) {
                    val iconView = contentView.findViewById<ImageView>(iconIds[i])
                    val textView = contentView.findViewById<TextView>(textIds[i])
                    rewardList[i].fillRewardForSign(iconView, textView)
                }
            }
            SignItem.STATE_REWARDED -> {
                // Disables this tile once its reward has been claimed.
                isEnabled = false
                contentView.setBackgroundResource(R.drawable.bg_sign_day7)
                rewardLayout.visibility = View.GONE
                maskLayout.visibility = View.GONE
                checkIcon.visibility = View.VISIBLE
            }
        }
    }

    final override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated with a null parent, so the layout root's own params are ignored and the
        // MATCH_PARENT params below apply.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_sign_day7, null, false) as ViewGroup
        rewardLayout = contentView.findViewById(R.id.rewardLayout)
        checkIcon = contentView.findViewById(R.id.checkIcon)
        maskLayout = contentView.findViewById(R.id.maskLayout)
        dayLabel = contentView.findViewById(R.id.dayLabel)
        dayNumber = contentView.findViewById(R.id.dayNumber)
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // Height is a third of the screen width minus the margins.
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reads the default display's width in pixels. If there is no display, the metrics stay at
        // their default width of 0, and a null context also yields 0.
        val displayWidth = context?.let {
            val dm = DisplayMetrics()
            val windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if(windowManager.defaultDisplay != null) {
                windowManager.defaultDisplay.getMetrics(dm)
            }
            dm.widthPixels
        } ?: 0
        // Five 8 dp margins, 40 dp in all, converted to pixels. At density 2.0 that is 80 px.
        val horizontalMargin = context.resources.run {
            displayMetrics.density * 8 * 5
        }.toInt()
        // For example, a 1080 px screen at density 2.0, with a dimension of 120 px, gives (1080 -
        // 80 - 120) / 3 = 293 px.
        val width = ((displayWidth - horizontalMargin - context.resources.getDimension(R.dimen.element_spec_60)) / 3).toInt()

        // The width spec passes through unchanged; only the height becomes EXACTLY the computed
        // value.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY))
    }
}
