package app.result

import com.simple.business.game.result.ResultImageView

/**
 * Runs when the light-off fade of the result picture ends: shows the stars, one lit for each
 * finished picture up to STAR_COUNT.
 */
class LightPlayFinishedRunnable(
    private val owner: ResultImageView,
    private val level: Int,
    private val callback: Runnable
) : Runnable {
    override fun run() {
        ResultImageView.setupStars(owner, minOf(level, STAR_COUNT), STAR_COUNT, callback)
    }

    companion object {
        const val STAR_COUNT = 3
    }
}
