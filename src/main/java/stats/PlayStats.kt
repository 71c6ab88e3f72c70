package stats

/**
 * Completion statistics hook of the play screen. The tree keeps no play statistics beyond the
 * Room record and the quests, which the caller updates itself, so nothing more is stored here.
 */
object PlayStats {
    @JvmStatic
    fun onPuzzleFinished() {
    }
}
