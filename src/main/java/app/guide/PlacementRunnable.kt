package app.guide

/**
 * End action of the piece guide's slide: fades the finger and the piece out, which schedules the
 * next loop (PieceGuideView.scheduleReplay).
 */
class PlacementRunnable(private val view: PieceGuideView, private val type: Int) : Runnable {
    override fun run() {
        PieceGuideView.fadeOutViews(view)
    }
}
