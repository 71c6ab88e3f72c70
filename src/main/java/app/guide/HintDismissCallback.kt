package app.guide

/**
 * Last step of the guide sequence (after the hint tip): the guide overlay is cleared.
 */
object HintDismissCallback : Runnable {
    override fun run() {
        GuideManager.instance?.clear()
    }
}
