package app.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.simple.R

/**
 * Places helpIcon at the window position of anchorView, then fades the owner overlay in. It runs
 * from a post() so both views have been laid out and their window positions and widths are real.
 */
class HelpPositionRunnable(
    val anchorView: View,
    val helpIcon: View,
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

                val locationInWindow = intArrayOf(0, 0)
                anchorView.getLocationInWindow(locationInWindow)
                val rawY = locationInWindow[1] * 1f
                helpIcon.translationY = rawY + rootView.context.resources.getDimension(2131166123)
                // This centres helpIcon on anchorView's x before adding the offset. For example, x
                // 200 and width 40 give 180.
                val rawX = locationInWindow[0] - helpIcon.width / 2f
                // Window coordinates become translations directly, so the result lines up only
                // while the overlay's origin is at the window origin.
                helpIcon.translationX = rawX + rootView.context.resources.getDimension(2131165900)
                // The overlay stays transparent for 500 ms and then fades in over 300 ms.
                boundsView.animate().alpha(1f).setStartDelay(500).setDuration(300).withEndAction {
                    // The tip's "later" button dismisses the guide.
                    contentView.findViewById<TextView>(R.id.bt_later).setOnClickListener { boundsView.dismiss() }
                }.start()
            }
            else -> {
                val hintView = owner as HintGuideView

                val locationInWindow = intArrayOf(0, 0)
                anchorView.getLocationInWindow(locationInWindow)
                val rawY = locationInWindow[1] * 1f
                helpIcon.translationY = rawY + rootView.context.resources.getDimension(2131166123)
                val rawX = locationInWindow[0] - helpIcon.width / 2f
                helpIcon.translationX = rawX + rootView.context.resources.getDimension(2131165900)
                hintView.animate().alpha(1f).setStartDelay(500).setDuration(300).withEndAction {
                    contentView.findViewById<TextView>(R.id.bt_later).setOnClickListener { hintView.dismiss() }
                }.start()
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
