package app.guide

import com.simple.business.game.edit.widget.EditPieceFlickerImageView
import com.simple.common.model.jigsaw.JigsawPiece

/**
 * Runs after the pulse-down scale. It flickers the piece and then starts the slide animation.
 */
class PieceFlyRunnable(
    val firstPieceView: EditPieceFlickerImageView,
    val owner: PieceGuideView,
    val locationInWindow: IntArray,
    val scale: Float
) : Runnable {
    override fun run() {
        // The piece view's tag must hold a JigsawPiece, or this cast throws.
        val jigsawPiece = firstPieceView.tag as JigsawPiece
        firstPieceView.startFlicker(jigsawPiece, Runnable {
            PieceGuideView.startSlideAnimation(owner, locationInWindow, jigsawPiece, scale)
        })
    }
}
