package callback

import com.simple.common.model.jigsaw.JigsawPieceGroup

/**
 * End of a scatter fade (NormalImageView.setOnlyShowEdge): a group that faded back in is touchable
 * again; a group that faded out stays locked while only edges are shown.
 */
class FadeEndRunnable(private val reverse: Boolean, private val group: JigsawPieceGroup) : Runnable {
    override fun run() {
        if (!reverse) {
            group.isDisableTouch = false
        }
    }
}
