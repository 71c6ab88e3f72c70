package quests

import app.quests.QuestsManager

object QuestsCallbacks {
    /**
     * Run after the reward video of the "watch a video" quest (1004): advances that quest instead
     * of granting diamonds.
     */
    val watchVideo: Runnable? = Runnable { QuestsManager.advanceQuest1004() }
}
