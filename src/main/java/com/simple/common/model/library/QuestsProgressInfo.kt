/*
 * Counts the days on which daily quests were completed, both in total and within the current
 * calendar month, and keeps per-month flags for the 3, 7, 14 and 21 day marks.
 */
package com.simple.common.model.library

import java.util.Calendar

/**
 * 每日任务进度
 */
class QuestsProgressInfo {
    var totalCompleteDays = 0       // 累计完成天数
    var monthCompleteDays = 0       // 一个月内累计完成天数
    var monthFirstDayTime = 0L      // 一个月第一天的开始时间
    var monthRewarded3 = false
    var monthRewarded7 = false
    var monthRewarded14 = false
    var monthRewarded21 = false

    fun incrementCompleteDays() {
        totalCompleteDays += 1

        val currentTime = System.currentTimeMillis()
        val monthStart = Calendar.getInstance().apply {
            this.timeInMillis = currentTime
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val monthFirstDay = monthStart.timeInMillis
        // Compares start-of-month millis in the default time zone. A match adds a day; otherwise a
        // new month, or the initial 0, restarts the count at 1 and clears the flags.
        if (monthFirstDay == monthFirstDayTime) {
            monthCompleteDays += 1
        } else {
            monthCompleteDays = 1
            monthFirstDayTime = monthFirstDay
            monthRewarded3 = false
            monthRewarded7 = false
            monthRewarded14 = false
            monthRewarded21 = false
        }
    }

}
