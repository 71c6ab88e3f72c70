/*
 * Keeps the app's persistent settings in MMKV's default store behind one singleton. Each accessor
 * reads or writes its key on demand rather than caching it; the exception is isFirstOpen, which is
 * held in memory. init() has to run before any other member touches kv, because it initializes
 * MMKV with the App instance. It then stamps the first-install version code and the first-open
 * time only once, and flips the stored first-open flag so later launches read false. Lists are
 * stored as one comma-joined string by writeCollection and read back by readList.
 */
package com.simple.common

import android.text.format.DateUtils
import app.json.AppVersion
import com.simple.App
import com.tencent.mmkv.MMKV
import java.util.Calendar

object AppSetting {

    private const val KEY_FIRST_OPEN = "KEY_FIRST_OPEN"//是否第一次启动
    private const val KEY_LAST_OPEN_TIME = "KEY_LAST_OPEN_TIME"//最后一次启动时间
    private const val KEY_FIRST_OPEN_TIME = "KEY_FIRST_OPEN_TIME"//第一次启动时间
    private const val KEY_LAST_DAY_NIGHT_PUSH_TIME = "KEY_LAST_DAY_NIGHT_PUSH_TIME"//最后一次自然日昼夜推送时间
    private const val KEY_FIRST_INSTALL_VERSION_CODE = "KEY_FIRST_INSTALL_VERSION_CODE"//第一次安装版本号
    private const val KEY_LAST_SEND_ONLINE_PUSH_TIME = "KEY_LAST_SEND_ONLINE_PUSH_TIME"//上一次发送在线用户推送的时间

    const val KEY_TEST_MODE = "KEY_TEST_MODE"//是否为测试模式
    const val KEY_IS_OPEN_SOUND = "KEY_IS_OPEN_SOUND"//是否开启音效
    const val KEY_LOCAL_DB_VERSION = "KEY_LOCAL_DB_VERSION"//本地DB表的版本
    const val KEY_LAST_DIFF_INDEX = "KEY_LAST_DIFF_INDEX2"//拼图记录当前难度的标记位
    const val KEY_NEWBIE_PACK_REWARD = "KEY_NEWBIE_PACK_REWARD"//新手礼包是否领取过

    const val KEY_SHOW_GUIDE_DLG = "KEY_SHOW_GUIDE_DLG"//是否显示过引导弹窗
    const val KEY_SHOW_GUIDE_HINT_DLG = "KEY_SHOW_GUIDE_HINT_DLG"//是否显示过引导选中弹窗
    const val KEY_SHOW_GUIDE_BOUNDS_DLG = "KEY_SHOW_GUIDE_BOUNDS_DLG"//是否显示过引导拼图越界弹窗
    const val KEY_SHOW_GUIDE_DLG_ROTATE = "KEY_SHOW_GUIDE_DLG_ROTATE"//是否显示过引导旋转弹窗
    const val KEY_VERSION_13_TO_22 = "KEY_VERSION_13_TO_22"
    const val KEY_VERSION_13_TO_NOW = "KEY_VERSION_13_TO_NOW"//前一个版本号从13到当前版本
    const val KEY_SPLIT_GROUP_GUID = "KEY_SPLIT_GROUP_GUID"//是否显示过拼图分组引导弹窗
    const val KEY_SPLIT_GROUP_SHAKE_GUID = "KEY_SPLIT_GROUP_SHAKE_GUID"//是否显示过震动分组引导弹窗
    const val KEY_SHOW_RATE_US_DLG = "KEY_SHOW_RATE_US_DLG2"//是否显示过5星弹窗

    const val KEY_BUY_FINISH_GOODS = "KEY_BUY_FINISH_GOODS"//购买完成的商品
    const val KEY_BUY_FINISH_COLLECTION = "KEY_BUY_FINISH_COLLECTION"//购买完成商品对应的合集

    const val KEY_SIGN_WEEK_NUMBER = "KEY_SIGN_WEEK_NUMBER"//签到重置记录的第几周
    const val KEY_SIGN_LAST_TIME = "KEY_SIGN_LAST_TIME"//最后一次签到时间戳
    const val KEY_SIGN_FINISH_IN_WEEK = "KEY_SIGN_FINISH_IN_WEEK"//签到完成了本周
    const val KEY_SIGN_LAST_DLG_POP_TIME = "KEY_SIGN_LAST_DLG_POP_TIME"//最后一次签到弹窗时间

    const val KEY_LAST_EDIT_IMAGE_ID = "KEY_LAST_EDIT_IMAGE_ID"//最后一次编辑的图片ID

    /**
     * Fetches the default MMKV instance on every access; all members here and any callers using
     * the public keys share that one store.
     */
    val kv: MMKV
        get() = MMKV.defaultMMKV()

    /**
     * The JVM name is changed because the getter of KV would otherwise be getKV(), the same
     * signature as the getKV() function below.
     */
    @get:JvmName("getKVValue")
    val KV: MMKV
        get() = kv

    fun getKV(): MMKV = kv

    var isFirstOpen: Boolean = true//是否第一次打开应用

    /**
     * 上次重置时间(第几周)
     */
    fun getLastResetWeekNumber(): Int =
        kv.decodeInt(KEY_SIGN_WEEK_NUMBER, 0)
    /**
     * 上次签到时间戳
     */
    fun getLastSignTime(): Long =
        kv.decodeLong(KEY_SIGN_LAST_TIME)
    /**
     * 上次记录使用中的难度
     */
    var lastRecordDiffIndex: Int
        get() = kv.decodeInt(KEY_LAST_DIFF_INDEX, 1)
        set(level) {
            kv.encode(KEY_LAST_DIFF_INDEX, level)
        }
    /**
     * 最后一次弹窗时间
     */
    val lastSignDlgPopTime: Long
        get() = kv.decodeLong(KEY_SIGN_LAST_DLG_POP_TIME)

    /**
     * Reads 1 when no version has been stored, so a fresh install starts at version 1.
     */
    var localDBVersion: Int
        get() = kv.decodeInt(KEY_LOCAL_DB_VERSION, 1)
        set(version) {
            kv.encode(KEY_LOCAL_DB_VERSION, version)
        }

    /**
     * Stores through the SharedPreferences-style putInt under Constant.KEY_CURRENT_SKIN;
     * getCurrentSkin reads 0 when nothing is set.
     */
    fun setCurrentSkin(skin: Int) {
        kv.putInt(Constant.KEY_CURRENT_SKIN, skin)
    }

    fun getCurrentSkin(): Int {
        return kv.getInt(Constant.KEY_CURRENT_SKIN, 0)
    }

    /**
     * Both accessors get JVM names because their default names, getCurrentSkin() and
     * setCurrentSkin(int), would clash with the functions above; they delegate to those functions,
     * so all three share one key.
     */
    var currentSkin: Int
        @JvmName("currentSkinValue") get() = getCurrentSkin()
        @JvmName("currentSkinValue") set(skin) = setCurrentSkin(skin)

    fun setTestMode(open: Boolean) {
        kv.encode(KEY_TEST_MODE, open)
    }

    /**
     * Renamed on the JVM because the getter would otherwise be isTestMode(), clashing with the
     * function below; it reads false when unset.
     */
    @get:JvmName("isTestModeValue")
    val isTestMode: Boolean
        get() = kv.decodeBool(KEY_TEST_MODE, false)

    fun isTestMode(): Boolean = isTestMode

    fun setOpenSound(open: Boolean): Boolean {
        return kv.encode(KEY_IS_OPEN_SOUND, open)
    }

    fun isOpenSound(): Boolean {
        return kv.decodeBool(KEY_IS_OPEN_SOUND, true)
    }

    fun recordLastSignDlgPopTime() {
        kv.encode(KEY_SIGN_LAST_DLG_POP_TIME, System.currentTimeMillis())
    }

    fun setLastResetWeekNumber(week: Int): Boolean {
        return kv.encode(KEY_SIGN_WEEK_NUMBER, week)
    }

    fun recordLastSignTime(time: Long) {
        kv.encode(KEY_SIGN_LAST_TIME, time)
    }

    /**
     * 初始化第一次打开应用时间
     */
    private fun initFirstOpenTimeIfCan() {
        val firstOpenTime = firstOpenTime
        // Writes only when no positive time is stored, so the first launch's time survives every
        // later launch.
        if (firstOpenTime <= 0) {
            kv.encode(KEY_FIRST_OPEN_TIME, System.currentTimeMillis())
        }
    }

    /**
     * 初始化最后一次打开时间
     */
    fun initLastOpenTime() {
        kv.encode(KEY_LAST_OPEN_TIME, System.currentTimeMillis())
    }

    val lastOpenTime: Long
        get() = kv.decodeLong(KEY_LAST_OPEN_TIME)

    val firstOpenTime: Long
        get() = kv.decodeLong(KEY_FIRST_OPEN_TIME)

    /**
     * 已使用了多少天
     */
    val useDay: Int
        get() {
            val firstTime = firstOpenTime
            // Both ends are moved to local midnight, so the count is of calendar days: a first
            // open at 23:00 on day 1 and now at 01:00 on day 3 give 2, though only 26 hours
            // passed.
            val start = Calendar.getInstance()
            start.timeInMillis = firstTime
            start[Calendar.HOUR_OF_DAY] = 0
            start[Calendar.MINUTE] = 0
            start[Calendar.SECOND] = 0
            start[Calendar.MILLISECOND] = 0
            val startTime = start.timeInMillis

            val endTime = System.currentTimeMillis()
            val end = Calendar.getInstance()
            end.timeInMillis = endTime
            end[Calendar.HOUR_OF_DAY] = 0
            end[Calendar.MINUTE] = 0
            end[Calendar.SECOND] = 0
            end[Calendar.MILLISECOND] = 0
            val endTime0 = end.timeInMillis

            // Rounded, as a span across a daylight-saving change is an hour short or over whole days.
            val days = Math.round((endTime0 - startTime).toDouble() / Constant.ONE_DAY).toInt()
            // A first-open time later than now, such as after the clock is set back, gives 0
            // instead of a negative count.
            return if (days >= 0) days else 0
        }

    val lastDayNightPushTime: Long
        get() = kv.decodeLong(KEY_LAST_DAY_NIGHT_PUSH_TIME)

    fun recordLastDayNightPushTime() {
        kv.encode(KEY_LAST_DAY_NIGHT_PUSH_TIME, System.currentTimeMillis())
    }

    /**
     * Keeps the version code from the first install: once a positive code is stored, later
     * upgrades leave it unchanged.
     */
    fun initFirstInstallVersionCodeIfCan() {
        val code = firstInstallVersionCode
        if (code <= 0) {
            kv.encode(KEY_FIRST_INSTALL_VERSION_CODE, AppVersion.getVersionCode())
        }
    }

    val firstInstallVersionCode: Int
        get() = kv.decodeInt(KEY_FIRST_INSTALL_VERSION_CODE, 0)

    fun init() {
        MMKV.initialize(App.getInstance())
        initFirstInstallVersionCodeIfCan()
        initFirstOpenTimeIfCan()
        // The stored flag reads true only until the write below, so only the first launch after
        // install sees isFirstOpen as true.
        isFirstOpen = kv.decodeBool(KEY_FIRST_OPEN, true)
        if (isFirstOpen) {
            kv.encode(KEY_FIRST_OPEN, false)
        }
    }

    fun readList(key: String): ArrayList<String> {
        val list = ArrayList<String>()
        try {
            val content = kv.decodeString(key)
            // A missing key leaves the list empty; a stored value is split on commas, so an
            // element that itself contains a comma comes back as several elements.
            if (content != null) {
                list.addAll(content.split(","))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun writeCollection(key: String, list: List<String>) {
        // An empty list removes the key instead of storing an empty string, so readList then
        // returns an empty list rather than one holding a single empty element.
        if (!list.isNullOrEmpty()) {
            val builder = StringBuilder()
            for (index in list.indices) {
                builder.append(list[index])
                if (index < list.size - 1) {
                    builder.append(",")
                }
            }
            kv.encode(key, builder.toString())
        } else {
            kv.remove(key)
        }
    }

    fun isTodaySendFinishOnlinePush(): Boolean {
        // True only when the time last stored by markTodaySendFinishOnlinePush falls on the
        // current local day, so the check turns false again after midnight.
        return DateUtils.isToday(kv.decodeLong(KEY_LAST_SEND_ONLINE_PUSH_TIME))
    }

    fun markTodaySendFinishOnlinePush() {
        kv.encode(KEY_LAST_SEND_ONLINE_PUSH_TIME, System.currentTimeMillis())
    }

    fun isNewbiePackRewarded(): Boolean {
        return kv.decodeBool(KEY_NEWBIE_PACK_REWARD, false)
    }

    fun markNewbiePackReward() {
        kv.encode(KEY_NEWBIE_PACK_REWARD, true)
    }

}
