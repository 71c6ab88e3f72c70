/*
 * Turns a jigsaw group about its last touched piece centre, by 90 degrees over 200 ms unless told
 * otherwise. Only one rotation runs at a time across all groups: while one is active, further
 * calls are ignored. The group's touch stays disabled until the final frame re-enables it and runs
 * the callback.
 */
package app.edit.effects

import android.animation.ValueAnimator
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.common.model.jigsaw.JigsawPieceGroup

class PieceRotateController(mJigsawImageView: NormalImageView) {
    var mJigsawImageView: NormalImageView
    private var animator: RotateAnimator? = null

    fun rotate(pieceGroup: JigsawPieceGroup, degrees: Int = 90, duration: Long = 200, endRunnable: Runnable? = null) {
        if (animator == null) {
            pieceGroup.isDisableTouch = true
            animator = RotateAnimator(pieceGroup, (degrees * 1f), endRunnable)
            animator!!.duration = duration
            animator!!.start()
        }
    }

    init {
        this.mJigsawImageView = mJigsawImageView
    }

    private inner class RotateAnimator(val pieceGroup: JigsawPieceGroup,
                                       rotation: Float, endRunnable: Runnable?) : ValueAnimator() {
        private var lastRotation = 0f
        init {
            setFloatValues(0f, rotation)

            addUpdateListener { animation ->
                val value = animation.animatedValue as Float

                pieceGroup.pieceList.forEach { piece ->
                    piece.setRotate(value - lastRotation, pieceGroup.lastTouchPieceCenterPoint!!)
                }

                lastRotation = value

                mJigsawImageView.invalidate()

                if (value == rotation) {
                    animator = null
                    pieceGroup.isDisableTouch = false
                    endRunnable?.run()
                }
            }
        }
    }

}
