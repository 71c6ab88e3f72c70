/*
 * Holds one timestamp in memory, 0 until set, lost when the process ends.
 */
package app.overlay

object ShownTimeStore {
    private var lastShownTime: Long = 0

    fun getLastShownTime(): Long = lastShownTime

    fun setLastShownTime(time: Long) {
        lastShownTime = time
    }
}
