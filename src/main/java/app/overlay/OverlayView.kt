/*
 * Shows a banner window with the edit-image quest's progress that slides down from y -800, fills
 * its progress bar, and slides back up. The caller adds the view to a WindowManager first, then
 * calls show(), which stores the window params and manager that dismiss() later needs. dismiss()
 * runs from a 3500 ms timer or from a tap on the banner, whichever comes first; the tap also opens
 * the daily quests screen.
 */
package app.overlay

import android.animation.ValueAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.json.MainThreadRunner
import app.quests.QuestsManager
import com.simple.R
import com.simple.common.model.library.Quests
import com.simple.common.ui.SecondActivity

internal class OverlayView(context: Activity) : LinearLayout(context) {
    private val content: ViewGroup =
        LayoutInflater.from(context).inflate(R.layout.layout_daily_tips, null, false) as ViewGroup

    /**
     * Null until show() runs; dismiss() uses them through safe calls, so dismissing before show()
     * moves nothing.
     */
    private var params: WindowManager.LayoutParams? = null
    private var manager: WindowManager? = null
    private var dismissing = false

    init {
        val viewParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        content.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                OverlayView.openDailyQuests(this@OverlayView, context);
            }
        })
        addView(content, viewParams)
    }

    // Slides the banner up out of view and removes it from the window once it is hidden.
    private fun dismiss() {
        // Stops the timer and a tap from both starting the slide-out and removing the view twice.
        if (dismissing) {
            return
        }
        dismissing = true
        val animator = ValueAnimator.ofInt(0, -800).setDuration(500)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (params != null) {
                    params?.y = animation.animatedValue as Int
                }
                manager?.updateViewLayout(this@OverlayView, params)
                // The animator's final frame delivers exactly -800, so the view is removed once,
                // on that frame.
                if (params?.y == -800) {
                    manager?.removeView(this@OverlayView)
                }
            }
        })
        animator.start()
    }

    companion object {

        @JvmStatic
        fun show(overlay: OverlayView, wm: WindowManager, params: WindowManager.LayoutParams) {
            overlay.params = params;
            overlay.manager = wm;
            val dp80 = overlay.context.getResources().getDimension(R.dimen.dp80).toInt();
            val animator:ValueAnimator = ValueAnimator.ofInt(-800, dp80).setDuration(500);
            animator.addUpdateListener(LayoutYUpdater(params, wm, overlay));
            animator.start();
            val quests:Quests? = QuestsManager.editImageQuest;
            if (quests != null) {
                overlay.content.findViewById<TextView>(R.id.ft5_progress_text).text = "(${quests.curCount}/${quests.count})"
                val proView = overlay.content.findViewById<ProgressBar>(R.id.daily_progress)
                // Scales by 30 so the bar animates in 30 steps per quest unit; for example, count
                // 3 and curCount 2 give max 90, animating from 30 to 60.
                proView.max = quests.count * 30;
                proView.progress = (quests.curCount - 1) * 30;
                val progressAnim:ValueAnimator = ValueAnimator.ofInt(proView.progress, quests.curCount * 30).setDuration(500);
                // Waits for the 500 ms slide-in to finish before filling.
                progressAnim.startDelay = 500;
                progressAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { proView.progress = it.animatedValue as Int });
                progressAnim.start();
            }
            // Auto-dismisses about three seconds after the slide-in ends.
            MainThreadRunner.postDelayed(Runnable { overlay.dismiss() }, 3500);
        }

        private fun openDailyQuests(overlay: OverlayView, context: Activity) {
            overlay.dismiss()
            SecondActivity.toDailyQuestsActivity(context)
        }
    }
}
