package quests

import android.view.View
import com.simple.business.library.quests.QuestsAdapter
import com.simple.common.model.library.Quests
import com.simple.common.model.library.ToolAndCount

/**
 * Action button of one quest row: hands the quest, its adapter and its rewards to
 * QuestsAdapter.handleQuestClick.
 */
class QuestClickListener(
    private val quests: Quests,
    private val adapter: QuestsAdapter,
    private val rewardList: ArrayList<ToolAndCount>
) : View.OnClickListener {
    override fun onClick(v: View) {
        QuestsAdapter.handleQuestClick(quests, adapter, rewardList)
    }
}
