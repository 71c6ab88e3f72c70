/*
 * Describes one day of a seven-day sign-in row, where dayNum 0 to 6 picks the mask image, stroke
 * color and rewards, and state starts as STATE_CLOSE. Quests reads these items' rewards for its
 * sign-in quest, preferring an OPEN day.
 */
package com.simple.common.model.library

import android.graphics.Color
import com.simple.R

/**
 * 每日签到item
 */
class SignItem {

    /**
     * Values match the Quests states (STATE_UNDONE, STATE_FINISHED, STATE_REWARDED).
     */
    companion object {
        const val STATE_CLOSE = 2001
        const val STATE_OPEN = 2002
        const val STATE_REWARDED = 2003
    }

    var dayNum: Int = 0
    var state: Int = STATE_CLOSE

    /**
     * Day 6 is checked before parity because 6 is even; days 0, 2 and 4 share one image, and days
     * 1, 3 and 5 share another.
     */
    fun getMaskImageResId(): Int {
        return when {
            dayNum == 6 -> R.mipmap.ic_currency_huangjin
            dayNum % 2 == 0 -> R.mipmap.ic_currency_fushibi
            else -> R.mipmap.ic_currency_clbi
        }
    }

    /**
     * Same day-6-first split as getMaskImageResId.
     */
    fun getMaskStrokeColor(): Int {
        return when {
            dayNum == 6 -> Color.parseColor("#8E32C7")
            dayNum % 2 == 0 -> Color.parseColor("#CC7334")
            else -> Color.parseColor("#2A7CAF")
        }
    }

    fun isLastDay(): Boolean {
        return dayNum == 6
    }

    /**
     * A dayNum outside 0 to 6 gives an empty list; day 6 is the only day with two rewards.
     */
    fun getRewardList(): ArrayList<ToolAndCount> {
        val list = ArrayList<ToolAndCount>()

        when (dayNum) {
            0 -> {
                // 第1天
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 10))
            }

            1 -> {
                // 第2天
                list.add(ToolAndCount(Tool.TYPE_HINT, 2))
            }

            2 -> {
                // 第3天
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 15))
            }

            3 -> {
                // 第4天
                list.add(ToolAndCount(Tool.TYPE_SPLIT_GROUP, 2))
            }

            4 -> {
                // 第5天
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 20))
            }

            5 -> {
                // 第6天
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 25))
            }

            6 -> {
                // 第7天
                list.add(ToolAndCount(Tool.TYPE_DIAMOND, 30))
                list.add(ToolAndCount(Tool.TYPE_HINT, 2))
            }
        }

        return list
    }

}
