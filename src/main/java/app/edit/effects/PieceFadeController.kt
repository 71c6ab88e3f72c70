/*
 * Fades every piece of a jigsaw group in (alpha 0 to 255) or out (255 to 0) over 300 ms, redrawing
 * the view each frame. A call for a group that is already fading is ignored. On the frame that
 * reaches the end alpha, the animator removes itself and then runs the optional end callback.
 */
package app.edit.effects

import android.animation.ValueAnimator
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.common.model.jigsaw.JigsawPieceGroup
import java.util.concurrent.CopyOnWriteArrayList

class PieceFadeController(var mJigsawImageView: NormalImageView) {

    private val animators = CopyOnWriteArrayList<FadeAnimator>()

    fun fade(pieceGroup: JigsawPieceGroup, isIn: Boolean, endRunnable: Runnable?) {
        var contains = false
        animators.forEach { animator ->
            if (animator?.pieceGroup == pieceGroup) {
                contains = true
                return@forEach
            }
        }
        if (contains) {
            return
        }

        val fadeAnimator = FadeAnimator(pieceGroup, isIn, endRunnable)
        animators.add(fadeAnimator)

        fadeAnimator.start()
    }

    private inner class FadeAnimator(val pieceGroup: JigsawPieceGroup,
                                     isIn: Boolean, endRunnable: Runnable?) : ValueAnimator() {
        init {
            val endValue: Int
            val startValue: Int

            if (isIn) {
                endValue = 255
                startValue = 0
            } else {
                endValue = 0
                startValue = 255
            }

            setIntValues(startValue, endValue)

            duration = 300
            addUpdateListener { animation: ValueAnimator ->
                val alpha = animation.animatedValue as Int
                pieceGroup.pieceList.forEach { piece -> piece.alpha = alpha }
                // Int values land exactly on the end value at the last frame, so this runs once.
                // Removal comes before the callback, so the callback can start a new fade for the
                // same group.
                if (alpha == endValue) {
                    animators.remove(this@FadeAnimator)
                    endRunnable?.run()
                }
                mJigsawImageView.invalidate()
            }
        }

    }
}
