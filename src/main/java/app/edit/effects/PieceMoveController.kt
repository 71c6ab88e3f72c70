/*
 * Slides a jigsaw group by a fixed offset on a NormalImageView, with at most one move per group at
 * a time; a call for a group that is already moving is dropped. Each frame shifts every piece by
 * only the change since the previous frame. The final frame removes the animator and runs the
 * optional callback.
 */
package app.edit.effects

import android.animation.ValueAnimator
import android.graphics.PointF
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.common.model.jigsaw.JigsawPieceGroup
import java.util.concurrent.CopyOnWriteArrayList

class PieceMoveController(var mJigsawImageView: NormalImageView) {

    private val animators = CopyOnWriteArrayList<MoveAnimator>()

    fun move(group: JigsawPieceGroup, offsetPointF: PointF,
                                duration: Long = 200, endRunnable: Runnable?) {

        var contains = false

        animators.forEach {
            if (it?.group == group) {
                contains = true
                return@forEach
            }
        }
        if (contains) {
            return
        }

        val moveAnimator = MoveAnimator(group, offsetPointF, endRunnable)
        moveAnimator.duration = duration
        animators.add(moveAnimator)
        moveAnimator.start()
    }

    private inner class MoveAnimator(val group: JigsawPieceGroup,
                                     offsetPointF: PointF, endRunnable: Runnable?) : ValueAnimator() {
        private var lastOffsetX = 0f
        private var lastOffsetY = 0f
        init {
            setFloatValues(0f, 1f)
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                val tempOffsetX = offsetPointF.x * value
                val tempOffsetY = offsetPointF.y * value

                // Each frame moves by the delta only: for a 100 px offset, progress of 0.3 and
                // then 0.5 moves 30 and then 20 more, and the pieces finish exactly 100 px away.
                val moveX = tempOffsetX - lastOffsetX
                val moveY = tempOffsetY - lastOffsetY

                group.pieceList.forEach { piece ->
                    piece.offsetTransXAndY(moveX, moveY)
                }

                lastOffsetX = tempOffsetX
                lastOffsetY = tempOffsetY

                mJigsawImageView.invalidate()


                if (value == 1f) {
                    animators.remove(this@MoveAnimator)
                    endRunnable?.run()
                }
            }
        }
    }

}
