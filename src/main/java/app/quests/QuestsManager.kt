/*
 * Keeps the day's quest list and the monthly progress record, persists both, and grants rewards.
 * getQuests is the entry point for every quest path: it reloads or rebuilds the list when it is
 * empty or was last loaded on an earlier day, and it returns the live list. The advance and claim
 * methods change that list in place, then saveQuests writes the whole list on an IO thread.
 * Progress info loads lazily once and is saved after each reward, and every successful change
 * posts an EventBus event.
 */
package app.quests

import android.text.format.DateUtils
import android.widget.Toast
import app.actions.CountToast
import app.actions.PopupUtils
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.functions.Function
import app.json.JsonUtils
import app.json.StorageHelper
import app.json.StreamUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.simple.common.rx.CallbackObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.simple.App
import com.simple.R
import com.simple.common.model.event.QuestsChangedEvent
import com.simple.common.model.event.QuestsMonthRewardedEvent
import com.simple.common.model.library.Quests
import com.simple.common.model.library.QuestsProgressInfo
import com.simple.common.model.library.Tool
import com.simple.common.model.library.ToolAndCount
import com.simple.common.model.user.UserProxy
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar
import java.util.Date

object QuestsManager {

    /**
     * Holds the current quests as a JSON array; getQuests reads it and QuestsSaver overwrites all
     * of it.
     */
    private val questsFile = File(App.instance!!.filesDir, "quests")

    /**
     * Loaded on the first read of progressInfo and kept for the life of the process; reward
     * methods change this same instance before saving it.
     */
    private var cachedProgressInfo: QuestsProgressInfo? = null

    /**
     * Time of the last load or rebuild; once it falls on an earlier day, the next getQuests call
     * reloads.
     */
    private var lastUpdate: Long = 0

    private var quests = ArrayList<Quests>()

    /**
     * Goes through getQuests, so reading it can trigger the daily reload; null when the list has
     * no edit-image quest.
     */
    val editImageQuest: Quests?
        get() {
            for (quest in getQuests()) {
                if (quest.type == Quests.TYPE_EDIT_IMAGE) {
                    return quest
                }
            }

            return null
        }

    val progressInfo: QuestsProgressInfo
        get() {
            if (cachedProgressInfo == null) {
                val progressInfoFile = File(App.instance!!.filesDir, "quests_progress")

                // A missing file and an unparsable file both yield a fresh default instance, so
                // progress starts over instead of failing.
                cachedProgressInfo = if (progressInfoFile.isFile) {
                    try {
                        JsonUtils.fromJson(
                            StreamUtils.readToString(progressInfoFile.inputStream()), QuestsProgressInfo::class.java
                        )
                    } catch (e: Exception) {
                        QuestsProgressInfo::class.java.newInstance()
                    }
                } else {
                    QuestsProgressInfo::class.java.newInstance()
                }
            }

            return cachedProgressInfo!!
        }

    // Synchronized with QuestsSaver, which reads the list on the IO thread while a rebuild here
    // clears and refills it.
    @Synchronized
    fun getQuests(): ArrayList<Quests> {
        // Example: quests loaded at 23:50 and read again at 00:10 fail isToday, so the file is
        // read again and checked against the new date.
        if (quests.size == 0 || !DateUtils.isToday(lastUpdate)) {
            var list: ArrayList<Quests>? = null

            if (questsFile.isFile) {
                try {
                    list = JsonUtils.fromJsonByType(
                        StreamUtils.readToString(questsFile.inputStream()),
                        (object : TypeToken<ArrayList<Quests>>() {}).type
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Set before the date check, so whichever branch runs, later calls today skip the file
            // read.
            lastUpdate = System.currentTimeMillis()

            // Only the first entry's createTime is compared; a rebuild below stamps every entry
            // with the same lastUpdate.
            if (list != null && list.size > 0) {
                val lastDate = Date(list[0].createTime)
                val date = Date(lastUpdate)

                val lastCalendar = Calendar.getInstance()
                val calendar = Calendar.getInstance()

                lastCalendar.time = lastDate
                calendar.time = date

                // Saved quests are reused only when they were created today
                if (lastCalendar[Calendar.YEAR] == calendar[Calendar.YEAR] && lastCalendar[Calendar.MONTH] == calendar[Calendar.MONTH] && lastCalendar[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]) {
                    quests = list
                    return quests
                }
            }

            // Rebuild: four fresh quests stamped with lastUpdate, so the date check above accepts
            // them for the rest of the day.
            quests.clear()
            quests.add(
                Quests(
                    Quests.TYPE_DAILY_SIGN, 1, lastUpdate
                )
            )
            quests.add(
                Quests(
                    Quests.TYPE_EDIT_IMAGE,
                    3,
                    lastUpdate
                )
            )
            quests.add(
                Quests(
                    Quests.TYPE_USE_HINT,
                    3,
                    lastUpdate
                )
            )
            quests.add(
                Quests(
                    Quests.TYPE_WATCH_VIDEO, 1, lastUpdate
                )
            )
            // Persisted at once so that a restart later today reloads these quests instead of
            // creating new ones.
            saveQuests()
        }

        return quests
    }

    /**
     * Example: requiredCompleteDays 7 with 5 complete days shows the toast and returns; with 10
     * days it grants 3 split groups and 150 diamonds and sets monthRewarded7. A value other than
     * 3, 7, 14 or 21 that passes the check grants nothing, yet it still shows the popup, saves and
     * posts the event.
     */
    fun claimMonthReward(requiredCompleteDays: Int) {
        val info = progressInfo

        if (info.monthCompleteDays < requiredCompleteDays) {
            val app = App.instance
            CountToast.show(app, app!!.getString(R.string.can_not_get_this_reward), Toast.LENGTH_SHORT)
            return
        }

        val toolAndCounts = ArrayList<ToolAndCount>()

        when (requiredCompleteDays) {
            3 -> {
                toolAndCounts += ToolAndCount(Tool.TYPE_HINT, 2)
                toolAndCounts += ToolAndCount(Tool.TYPE_DIAMOND, 100)
                info.monthRewarded3 = true
            }

            7 -> {
                toolAndCounts += ToolAndCount(Tool.TYPE_SPLIT_GROUP, 3)
                toolAndCounts += ToolAndCount(Tool.TYPE_DIAMOND, 150)
                info.monthRewarded7 = true
            }

            14 -> {
                toolAndCounts += ToolAndCount(Tool.TYPE_HINT, 4)
                toolAndCounts += ToolAndCount(Tool.TYPE_DIAMOND, 200)
                info.monthRewarded14 = true
            }

            21 -> {
                toolAndCounts += ToolAndCount(Tool.TYPE_HINT, 5)
                toolAndCounts += ToolAndCount(Tool.TYPE_DIAMOND, 250)
                info.monthRewarded21 = true
            }

            else -> {
            }
        }

        // Each reward goes to the matching UserProxy counter; any other tool type is skipped.
        for (toolAndCount in toolAndCounts) {
            if (toolAndCount.toolType == Tool.TYPE_HINT) {
                UserProxy.incrementHint(toolAndCount.count)
            } else if (toolAndCount.toolType == Tool.TYPE_SPLIT_GROUP) {
                UserProxy.incrementSplitGroup(toolAndCount.count)
            } else if (toolAndCount.toolType == Tool.TYPE_DIAMOND) {
                UserProxy.incrementDiamond(toolAndCount.count)
            }
        }

        PopupUtils.showRewardPopup(toolAndCounts)

        // Runs after the when block has set its reward flag, so the flag is stored with the
        // progress record.
        saveProgress()

        EventBus.getDefault().post(QuestsMonthRewardedEvent())
    }

    private fun saveProgress() {
        StorageHelper.writeObject(
            App.instance!!, "quests_progress", progressInfo
        )
    }

    /**
     * Returns false and changes nothing when the quest refuses the reward transition; otherwise it
     * saves, may count the day as complete, and posts an event.
     */
    fun claimQuestReward(quest: Quests): Boolean {
        if (quest.changeToRewardStateIfCan()) {

            saveQuests()

            // The day counts as complete once no quest is left in state 2002 or 2001
            val allFinished = run {
                getQuests().firstOrNull { it.state == Quests.STATE_FINISHED }
            } == null

            if (allFinished) {
                // The day counts only when no quest is in STATE_UNDONE either, so a claim that
                // leaves another quest unfinished adds nothing.
                val finished = run {
                    getQuests().firstOrNull { it.state == Quests.STATE_UNDONE }
                }

                if (finished == null) {
                    // Changes the cached progressInfo, which saveProgress then writes.
                    progressInfo.incrementCompleteDays()
                    saveProgress()
                }
            }

            EventBus.getDefault().post(QuestsChangedEvent(quest))
            return true
        }

        return false
    }

    /**
     * Advances every edit-image quest; changedQuest ends up as the last match, and the event
     * carries only that quest. Nothing is saved or posted when there is no match.
     */
    fun advanceQuest1001() {
        var changedQuest: Quests? = null

        for (quest in getQuests()) {
            if (quest.type == Quests.TYPE_EDIT_IMAGE) {
                quest.incrementProgress()
                changedQuest = quest
            }
        }

        if (changedQuest == null) {
            return
        }

        saveQuests()

        EventBus.getDefault().post(QuestsChangedEvent(changedQuest))
    }

    fun advanceQuest1004() {
        var changedQuest: Quests? = null

        for (quest in getQuests()) {
            if (quest.type == Quests.TYPE_WATCH_VIDEO) {
                quest.incrementProgress()
                changedQuest = quest
            }
        }

        if (changedQuest == null) {
            return
        }

        saveQuests()

        EventBus.getDefault().post(QuestsChangedEvent(changedQuest))
    }

    /**
     * Only the first share-image quest is advanced; with none in the list the method returns
     * before saving.
     */
    fun advanceQuest1002() {
        val quest = run {
            getQuests().firstOrNull { it.type == Quests.TYPE_SHARE_IMAGE }
        } ?: return

        quest.incrementProgress()

        saveQuests()

        EventBus.getDefault().post(QuestsChangedEvent(quest))
    }

    /**
     * Marks the daily-sign quest as done at once instead of adding to its progress, then saves and
     * posts like the other paths.
     */
    fun finishQuest1005() {
        var changedQuest: Quests? = null

        for (quest in getQuests()) {
            if (quest.type == Quests.TYPE_DAILY_SIGN) {
                quest.setProgressFinish()
                changedQuest = quest
            }
        }

        if (changedQuest == null) {
            return
        }

        saveQuests()

        EventBus.getDefault().post(QuestsChangedEvent(changedQuest))
    }

    fun advanceQuest1003() {
        val quest = run {
            getQuests().firstOrNull { it.type == Quests.TYPE_USE_HINT }
        } ?: return

        quest.incrementProgress()

        saveQuests()

        EventBus.getDefault().post(QuestsChangedEvent(quest))
    }

    /**
     * The write runs on an IO thread and the main-thread observer only receives its result; each
     * call schedules its own write of the whole list.
     */
    private fun saveQuests() {
        Observable.just("").subscribeOn(Schedulers.io()).map(
            QuestsSaver
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : CallbackObserver<Boolean>() {
        })
    }

    private object QuestsSaver : Function<String, Boolean> {
        override fun apply(ignored: String): Boolean {
            try {
                val gson = Gson()
                val json = synchronized(QuestsManager) {
                    gson.toJson(
                        getQuests()
                    )
                }
                // Opening the stream truncates the file; a FileNotFoundException here goes to the
                // outer handler.
                val fileOutputStream = questsFile.outputStream()
                try {
                    json?.toByteArray(Charsets.UTF_8)
                        ?.let { fileOutputStream.write(it) }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                } finally {
                    // Close failures are ignored, so the method still returns true.
                    try {
                        fileOutputStream.close()
                    } catch (_: IOException) {
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            return true
        }
    }
}
