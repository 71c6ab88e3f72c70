/*
 * Models one daily quest, holding its type code, target count, progress and a three-step state.
 * incrementProgress moves the quest from UNDONE to FINISHED, changeToRewardStateIfCan moves it to
 * REWARDED, and setProgressFinish jumps straight there. The type code picks the label string and
 * the reward list, and giveReward credits that list to UserProxy. Sign-in quests take their
 * rewards from the SignItem list in SignUtils.
 */
package com.simple.common.model.library

import com.simple.App
import com.simple.R
import com.simple.common.model.user.UserProxy
import app.sign.SignUtils

/**
 * 每日任务bean类
 */
class Quests(
    var type: Int,          // 类型
    var count: Int,         // 总数
    var createTime: Long,   // 创建时间
    var curCount: Int = 0,  // 当前数
    var state: Int = STATE_UNDONE,
    var extras: Any? = null,
) {

    /**
     * These state values match SignItem's constants (2002 = STATE_OPEN, 2003 = STATE_REWARDED).
     */
    companion object {
        const val STATE_UNDONE = 2001
        const val STATE_FINISHED = 2002
        const val STATE_REWARDED = 2003

        /**
         * Type codes that getProgressLabel and getRewardList switch on; any other value yields an
         * empty label and no rewards.
         */
        const val TYPE_EDIT_IMAGE = 1001
        const val TYPE_SHARE_IMAGE = 1002
        const val TYPE_USE_HINT = 1003
        const val TYPE_WATCH_VIDEO = 1004
        const val TYPE_DAILY_SIGN = 1005
    }

    /**
     * curCount counts up to count and no further. State moves only from UNDONE to FINISHED, so
     * finished or rewarded quests keep their state. Example: count 3, curCount 2, offset 1 gives
     * 3, which becomes FINISHED.
     */
    fun incrementProgress(offset: Int = 1) {
        curCount = minOf(curCount + offset, count)
        if (state == STATE_UNDONE) {
            if (curCount >= count) {
                // 进度已达到，改变状态待领取奖励
                state = STATE_FINISHED
            }
        }
    }

    /**
     * Fills progress and sets REWARDED directly, skipping FINISHED, so a later
     * changeToRewardStateIfCan returns false.
     */
    fun setProgressFinish() {
        curCount = count
        state = STATE_REWARDED
    }

    fun isFinishedState(): Boolean {
        return state == STATE_FINISHED
    }

    fun isUndoneState(): Boolean {
        return state == STATE_UNDONE
    }

    /**
     * Returns true only on the FINISHED to REWARDED step, so a second call, or a call on an UNDONE
     * quest, returns false and changes nothing.
     */
    fun changeToRewardStateIfCan(): Boolean {
        if (state == STATE_FINISHED) {
            state = STATE_REWARDED
            return true
        }
        return false
    }

    fun getProgressLabel(): CharSequence {
        val labelResId = when (type) {
            TYPE_EDIT_IMAGE -> R.string.daily_quests_1001
            TYPE_SHARE_IMAGE -> R.string.daily_quests_1002
            TYPE_USE_HINT -> R.string.daily_quests_1003
            TYPE_WATCH_VIDEO -> R.string.daily_quests_1004
            TYPE_DAILY_SIGN -> R.string.quests_item_type_sign
            else -> -1
        }

        // The else branch's -1 fails this check and yields an empty label; the !! throws if no App
        // instance exists.
        return if (labelResId > 0) {
            App.getInstance()!!.getString(labelResId)
        } else {
            ""
        }
    }

    /**
     * Builds a new list on each call; for the sign-in type it reflects SignUtils.signItems at the
     * moment of the call.
     */
    fun getRewardList(): ArrayList<ToolAndCount> {
        val list = ArrayList<ToolAndCount>()

        when (type) {
            TYPE_EDIT_IMAGE -> {
                // 产图
                list.add(ToolAndCount(Tool.TYPE_HINT, 1))
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 10))
            }

            TYPE_SHARE_IMAGE -> {
                // 分享
                list.add(ToolAndCount(Tool.TYPE_HINT, 1))
            }

            TYPE_USE_HINT -> {
                // 使用提示
                list.add(ToolAndCount(Tool.TYPE_SPLIT_GROUP, 1))
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 10))
            }

            TYPE_WATCH_VIDEO -> {
                // 看视频
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 15))
            }

            TYPE_DAILY_SIGN -> {
                val signList = SignUtils.signItems
                // Prefers the first OPEN day and falls back to the first REWARDED day; when
                // neither exists, for example with an empty sign list, it gives 15 diamonds.
                var foundItem = signList.firstOrNull { it.state == SignItem.STATE_OPEN }
                if (foundItem == null) {
                    foundItem = signList.firstOrNull { it.state == SignItem.STATE_REWARDED }
                }
                if (foundItem != null) {
                    list.addAll(foundItem.getRewardList())
                } else {
                    list.add(ToolAndCount(Tool.TYPE_DIAMOND, 15))
                }
            }
        }

        return list
    }

    /**
     * Credits each entry by tool type and skips entries of any other type. It reads no state, so
     * each call credits the full list again.
     */
    fun giveReward() {
        val list = getRewardList()
        list.forEach {
            if (it.toolType == Tool.TYPE_HINT) {
                UserProxy.incrementHint(it.count)
            } else if (it.toolType == Tool.TYPE_SPLIT_GROUP) {
                UserProxy.incrementSplitGroup(it.count)
            } else if (it.toolType == Tool.TYPE_DIAMOND) {
                UserProxy.incrementDiamond(it.count)
            }
        }
    }

    /**
     * Only type and count are compared, so quests that differ in progress, state, createTime or
     * extras are equal. hashCode uses the same two fields: type 1001 with count 3 gives 31*1001+3
     * = 31034.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Quests

        if (type != other.type) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + count
        return result
    }

}
