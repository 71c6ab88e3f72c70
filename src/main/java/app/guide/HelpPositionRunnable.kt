package app.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.simple.R

/**
 * Places anchorView at the window position of helpView, then fades the owner overlay in. It runs
 * from a post() so both views have been laid out and their window positions and widths are real.
 */
class HelpPositionRunnable(
    val helpView: View,
    val anchorView: View,
    val rootView: ViewGroup,
    val owner: GuideOverlay,
    val contentView: View,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // The mode must match the owner's type: 0 casts to BoundsGuideView and any other value
            // to HintGuideView, so a mismatch throws ClassCastException.
            MODE_BOUNDS -> {
                val boundsView = owner as BoundsGuideView
                val indicator = anchorView
                val helpIcon = helpView
                val parent = rootView

                val locationInWindow = intArrayOf(0, 0)
                helpIcon.getLocationInWindow(locationInWindow)
                val rawY = locationInWindow[1] * 1f
                indicator.translationY = rawY + parent.context.resources.getDimension(2131166123)
                // This centres anchorView on helpView's x before adding the offset. For example, x
                // 200 and width 40 give 180.
                val rawX = locationInWindow[0] - indicator.width / 2f
                // Window coordinates become translations directly, so the result lines up only
                // while the overlay's origin is at the window origin.
                indicator.translationX = rawX + parent.context.resources.getDimension(2131165900)
                // The overlay stays transparent for 500 ms and then fades in over 300 ms.
                val viewPropertyAnimator = boundsView.animate().alpha(1f)
                val viewPropertyAnimator1 = viewPropertyAnimator.setStartDelay(500)
                val viewPropertyAnimator2 = viewPropertyAnimator1.setDuration(300)
                val contentView = contentView
                val viewPropertyAnimator3 = viewPropertyAnimator2.withEndAction {
                    // The tip's "later" button dismisses the guide.
                    contentView.findViewById<TextView>(R.id.bt_later).setOnClickListener { boundsView.dismiss() }
                }
                viewPropertyAnimator3.start()
            }
            else -> {
                val hintView = owner as HintGuideView
                val indicator = anchorView
                val helpIcon = helpView
                val parent = rootView

                val locationInWindow = intArrayOf(0, 0)
                helpIcon.getLocationInWindow(locationInWindow)
                val rawY = locationInWindow[1] * 1f
                indicator.translationY = rawY + parent.context.resources.getDimension(2131166123)
                val rawX = locationInWindow[0] - indicator.width / 2f
                indicator.translationX = rawX + parent.context.resources.getDimension(2131165900)
                val viewPropertyAnimator = hintView.animate().alpha(1f)
                val viewPropertyAnimator1 = viewPropertyAnimator.setStartDelay(500)
                val viewPropertyAnimator2 = viewPropertyAnimator1.setDuration(300)
                val contentView = contentView
                val viewPropertyAnimator3 = viewPropertyAnimator2.withEndAction {
                    contentView.findViewById<TextView>(R.id.bt_later).setOnClickListener { hintView.dismiss() }
                }
                viewPropertyAnimator3.start()
            }
        }
    }

    companion object {
        /**
         * This must equal BoundsGuideView.TYPE_BOUNDS; every other value selects the hint branch.
         */
        private const val MODE_BOUNDS = 0
    }
}
