/*
 * A monthly quest strip with four milestone boxes over a progress bar. `update` reads
 * `QuestsManager.progressInfo`, binds each box, sets the bar to the completed day count and
 * positions the boxes once the bar is laid out. It also wobbles each box whose day has been
 * reached but not yet claimed. Animators live in a companion map keyed by box, shared by every
 * instance, so the next update cancels an earlier wobble before replacing or removing it.
 */
package com.simple.business.library.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.simple.R
import app.quests.QuestsManager

class QuestsMonthView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    companion object {

        /**
         * Shared by all instances of this class. An entry is removed only when its box stops
         * qualifying for the wobble.
         */
        private val animators = HashMap<View, ObjectAnimator>()

        fun getAnimators(): HashMap<View, ObjectAnimator> {
            return animators
        }

        /**
         * Centres a box at 14%, 33% and 66% of the bar width, leaving box21 where the layout puts
         * it. For example, a 600 px bar and an 80 px box place box3 at 84 - 40 = 44 px.
         */
        fun layoutBoxes(monthView: QuestsMonthView) {
            val progressBarWidth = monthView.progressBar.width
            val startPadding = 0

            monthView.box3.translationX = startPadding + progressBarWidth * 0.14f - monthView.box3.width / 2f
            monthView.box7.translationX = startPadding + progressBarWidth * 0.33f - monthView.box7.width / 2f
            monthView.box14.translationX = startPadding + progressBarWidth * 0.66f - monthView.box14.width / 2f
        }

    }

    private val rootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_quests_month, null, false) as ViewGroup
    private var box3: QuestsBoxView = rootView.findViewById(R.id.box3)
    private var box7: QuestsBoxView = rootView.findViewById(R.id.box7)
    private var box14: QuestsBoxView = rootView.findViewById(R.id.box14)
    private var box21: QuestsBoxView = rootView.findViewById(R.id.box21)
    private var progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)

    init {
        addView(rootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun update() {
        val value = QuestsManager.progressInfo
        val totalCompleteDays = value.totalCompleteDays

        box3.bindDays(3)
        box7.bindDays(7)
        box14.bindDays(14)
        box21.bindDays(21)

        // Posted so the positions are computed after layout; before that, the bar and box widths
        // read as 0.
        progressBar.post { layoutBoxes(this) }

        animateBox(day = totalCompleteDays, targetDay = 3, isRewarded = value.monthRewarded3, box = box3)
        animateBox(day = totalCompleteDays, targetDay = 7, isRewarded = value.monthRewarded7, box = box7)
        animateBox(day = totalCompleteDays, targetDay = 14, isRewarded = value.monthRewarded14, box = box14)
        animateBox(day = totalCompleteDays, targetDay = 21, isRewarded = value.monthRewarded21, box = box21)
        // The bar takes the raw day count, so 10 completed days set the progress to 10.
        progressBar.progress = totalCompleteDays

    }

    private fun animateBox(day: Int, targetDay: Int, isRewarded: Boolean, box: QuestsBoxView) {
        // For example, on day 8 box3 and box7 wobble unless already claimed, while box14 and box21
        // have any animator cancelled and removed.
        if (day >= targetDay && !isRewarded) {
            if (animators[box] != null) {
                val oldAnimator = animators[box]
                oldAnimator?.cancel()
            }
            // `CycleInterpolator(2f)` swings the rotation between 10 and -10 degrees twice in each
            // 600 ms run. The run repeats until it is cancelled.
            val animator = ObjectAnimator.ofFloat(box.iconView, View.ROTATION.name, 0f, 10f)
            animators[box] = animator
            animator.duration = 600
            animator.interpolator = CycleInterpolator(2f)
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()

        } else {
            val animator = animators[box]
            animator?.cancel()
            animators.remove(box)
        }
    }

    /**
     * `update` runs once here, when inflation finishes; later progress changes need another call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        update()
    }

}
