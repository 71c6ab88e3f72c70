package app.overlay

/**
 * Held only in memory, so it resets to 0 in each new process.
 */
object ShownTimeStore {
    var lastShownTime: Long = 0
}
