/*
 * Moves an overlay window vertically in step with an integer ValueAnimator.
 */
package app.overlay

import android.animation.ValueAnimator
import android.view.WindowManager

internal class LayoutYUpdater(
    private val params: WindowManager.LayoutParams,
    private val manager: WindowManager,
    private val overlay: OverlayView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Needs an ofInt animator; updateViewLayout applies each new y immediately.
        params.y = animation.animatedValue as Int
        manager.updateViewLayout(overlay, params)
    }
}
