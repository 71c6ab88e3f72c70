/*
 * Shows the quest list as a RecyclerView with a banner row, one row per quest and a month-progress
 * row at the bottom. refreshItems rebuilds the row list from QuestsManager, using plain Int
 * markers for the banner and month rows and Quests objects for the rest, and getItemViewType turns
 * each entry into a view type. Each quest row is styled by its state, and its button gets a
 * QuestClickListener; handleQuestClick either sends the user off to do the quest or claims its
 * reward. Callers must call notifyDataSetChanged after refreshItems.
 */
package com.simple.business.library.quests

import app.actions.PopupUtils
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.library.widget.QuestsMonthView
import com.simple.common.dialog.WatchVideoGetDiamondDialog
import com.simple.common.model.event.GotoMainTabEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.library.Quests
import com.simple.common.model.library.ToolAndCount
import org.greenrobot.eventbus.EventBus
import quests.QuestClickListener
import quests.QuestsCallbacks
import app.quests.QuestsManager
import app.sign.SignDialog

class QuestsAdapter(private var activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds Int markers equal to bannerViewType or monthViewType, and Quests; every non-Int entry
     * is bound as a quest row.
     */
    private val items = ArrayList<Any>()

    /**
     * The three values must stay distinct, and the banner and month values double as the list
     * markers.
     */
    private val bannerViewType = 1001
    private val questViewType = 1002
    private val monthViewType = 1003

    init {
        refreshItems()
    }

    /**
     * Gives the title, count and all three reward texts one colour, and every state branch calls
     * it, so a recycled row keeps no colour from its earlier state.
     */
    private fun setTitleColor(holder: QuestViewHolder, color: Int) {
        holder.title.setTextColor(color)
        holder.countText.setTextColor(color)
        holder.reward0.setTextColor(color)
        holder.reward1.setTextColor(color)
        holder.reward2.setTextColor(color)
    }

    /**
     * Quests are grouped finished first, then undone, then every other state, keeping
     * QuestsManager order within each group. Example: two finished, one undone and three rewarded
     * quests give [1001, F, F, U, R, R, R, 1003], eight rows. The adapter is not notified here.
     */
    fun refreshItems() {
        val finishedList = ArrayList<Quests>()
        val todoList = ArrayList<Quests>()
        val rewardedList = ArrayList<Quests>()

        for (quests in QuestsManager.getQuests()) {
            if (quests.isUndoneState()) {
                todoList.add(quests)
            } else if (quests.isFinishedState()) {
                finishedList.add(quests)
            } else {
                rewardedList.add(quests)
            }
        }

        val newList = ArrayList<Any>()
        newList.add(bannerViewType)
        newList.addAll(finishedList)
        newList.addAll(todoList)
        newList.addAll(rewardedList)
        newList.add(monthViewType)

        items.clear()
        items.addAll(newList)
    }

    /**
     * A marker returns its own value, so in the example above position 0 gives 1001, position 7
     * gives 1003 and every quest gives 1002.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position] is Int) items[position] as Int else questViewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == bannerViewType) {
            val bannerViewHolder = holder as BannerViewHolder
            GlideApp.with(holder.itemView.context)
                .load(R.drawable.quests_banner_pic)
                .into(bannerViewHolder.banner)
        } else if (viewType == monthViewType) {
            val monthHolder = holder as MonthViewHolder
            // The day count is padded with one space on each side, and update() is called on every
            // bind.
            monthHolder.monthLabel.text = " ${QuestsManager.progressInfo.monthCompleteDays} "
            monthHolder.monthView.update()
        } else {
            val questsHolder = holder as QuestViewHolder
            val quests = items[position] as Quests
            questsHolder.title.text = quests.getProgressLabel()
            // The bar's max is the target count and its progress the current count, matching the
            // text below; a quest at 3 of 5 shows (3/5) with the bar three fifths full.
            questsHolder.progressBar.max = quests.count
            questsHolder.progressBar.progress = quests.curCount
            questsHolder.countText.text = "(${quests.curCount}/${quests.count})"

            val rewardList = quests.getRewardList()
            // True only for STATE_REWARDED, and passed to every fillReward call.
            val showTextReward = quests.state == Quests.STATE_REWARDED

            // The first reward has no guard, so the reward list must hold at least one entry.
            rewardList[0].fillReward(questsHolder.reward0, showTextReward)

            // A second or third reward is optional: if the list is too short the index throws and
            // the view is hidden, and a later successful bind makes it visible again, which
            // matters when rows are recycled.
            try {
                rewardList[1].fillReward(questsHolder.reward1, showTextReward)
                questsHolder.reward1.visibility = View.VISIBLE
            } catch (e: Exception) {
                questsHolder.reward1.visibility = View.GONE
                e.printStackTrace()
            }

            try {
                rewardList[2].fillReward(questsHolder.reward2, showTextReward)
                questsHolder.reward2.visibility = View.VISIBLE
            } catch (e: Exception) {
                questsHolder.reward2.visibility = View.GONE
                e.printStackTrace()
            }

            // A new listener is attached on each bind, replacing the one left from whatever quest
            // a recycled row showed before.
            questsHolder.actionButton.setOnClickListener(QuestClickListener(quests, this, rewardList))

            // Every branch sets the visibility of the button and the icon and both backgrounds;
            // undone and finished rows show the button, and any other state shows the icon
            // instead.
            when (quests.state) {
                Quests.STATE_UNDONE -> {
                    questsHolder.actionButton.setText(R.string.quest_btn_undone)
                    questsHolder.actionButton.visibility = View.VISIBLE
                    questsHolder.icon.visibility = View.GONE
                    questsHolder.actionButton.setBackgroundResource(R.drawable.shape_quests_undone_btn)
                    questsHolder.actionButton.setTextColor(Color.parseColor("#72442A"))
                    questsHolder.leftBackground.setBackgroundResource(R.drawable.shape_quests_undone_left_bg)
                    questsHolder.buttonBackground.setBackgroundResource(R.drawable.shape_quests_undone_btn_bg)
                    setTitleColor(questsHolder, Color.parseColor("#72442A"))
                }
                Quests.STATE_FINISHED -> {
                    questsHolder.actionButton.setText(R.string.quest_btn_finish)
                    questsHolder.actionButton.visibility = View.VISIBLE
                    questsHolder.icon.visibility = View.GONE
                    questsHolder.actionButton.setBackgroundResource(R.drawable.shape_quests_finish_btn)
                    questsHolder.buttonBackground.setBackgroundResource(R.drawable.shape_quests_undone_btn_bg)
                    questsHolder.leftBackground.setBackgroundResource(R.drawable.shape_quests_undone_left_bg)
                    questsHolder.actionButton.setTextColor(Color.WHITE)
                    setTitleColor(questsHolder, Color.parseColor("#72442A"))
                }
                else -> {
                    questsHolder.actionButton.visibility = View.GONE
                    questsHolder.icon.visibility = View.VISIBLE
                    questsHolder.leftBackground.setBackgroundResource(R.drawable.shape_quests_todo_left_bg)
                    questsHolder.buttonBackground.setBackgroundResource(R.drawable.shape_quests_todo_btn_bg)
                    setTitleColor(questsHolder, Color.parseColor("#1C3B13"))
                }
            }
        }
    }

    /**
     * The layout is picked by the value from getItemViewType, and any type other than the banner
     * or month type gets the quest layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == bannerViewType) {
            BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_quests_banner, parent, false))
        } else if (viewType == monthViewType) {
            MonthViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_quests_month_view, parent, false))
        } else {
            QuestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_quests, parent, false))
        }
    }

    override fun getItemCount(): Int = items.size

    private class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: ImageView = itemView.findViewById(R.id.banner)
    }

    private class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val monthLabel: TextView = itemView.findViewById(R.id.month_text)
        val monthView: QuestsMonthView = itemView.findViewById(R.id.days_container)
    }

    private class QuestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val countText: TextView = itemView.findViewById(R.id.count_text)
        val reward0: TextView = itemView.findViewById(R.id.reward0)
        val reward1: TextView = itemView.findViewById(R.id.reward1)
        val reward2: TextView = itemView.findViewById(R.id.reward2)
        val leftBackground: RelativeLayout = itemView.findViewById(R.id.left_bg)
        val buttonBackground: LinearLayout = itemView.findViewById(R.id.button_bg)
        val actionButton: TextView = itemView.findViewById(R.id.action_button)
        val icon: ImageView = itemView.findViewById(R.id.icon)
    }

    companion object {

        /**
         * Undone quests send the user to where the quest is done. Any other state asks
         * QuestsManager to claim the reward, and only when that returns true is the reward given
         * and the popup for the reward list shown; a false claim does nothing.
         */
        internal fun handleQuestClick(dailyQuests: Quests, adapter: QuestsAdapter, list: ArrayList<ToolAndCount>) {
            if (dailyQuests.isUndoneState()) {
                // 1004 opens the video dialog and 1005 the sign dialog. Every other type closes
                // the activity, and 1002 first posts GotoMainTabEvent(2), the Me page.
                when (dailyQuests.type) {
                    Quests.TYPE_WATCH_VIDEO -> WatchVideoGetDiamondDialog.tryToShow(adapter.activity, 15, QuestsCallbacks.watchVideo)
                    Quests.TYPE_DAILY_SIGN -> SignDialog(adapter.activity).show()
                    else -> {
                        if (dailyQuests.type == Quests.TYPE_SHARE_IMAGE) {
                            EventBus.getDefault().post(GotoMainTabEvent(2))
                        }
                        adapter.activity.finish()
                    }
                }
            } else {
                when (QuestsManager.claimQuestReward(dailyQuests)) {
                    true -> {
                        dailyQuests.giveReward()
                        PopupUtils.showRewardPopup(list)
                    }
                    else -> {
                    }
                }
            }

        }
    }
}
