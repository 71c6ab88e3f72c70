package app.overlay

import android.view.View
import app.quests.QuestsManager

/**
 * Gift box of the quests month row: claims the reward for its number of completed days.
 */
class BoxClickListener(private val days: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        QuestsManager.claimMonthReward(days)
    }
}
