/*
 * Keeps one User, loaded once from user.txt in the app files directory, and routes every change
 * through it. Each mutator updates the User, posts a matching EventBus event, then writes the
 * whole object back to the same file. Reads go straight to the in-memory User. Loading runs on
 * first access and needs App.getInstance() to be non-null by then.
 */
package com.simple.common.model.user

import org.greenrobot.eventbus.EventBus
import com.simple.App
import com.simple.common.model.event.HintChangedEvent
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.event.SplitGroupToolChangedEvent
import com.simple.common.model.event.VIPStateChangedEvent
import app.json.JsonUtils
import app.json.StorageHelper
import app.json.StreamUtils
import java.io.File
import java.io.FileInputStream

object UserProxy {

    private const val LOCAL_FN = "user.txt"

    private var real: User

    init {
        val context = App.getInstance()!!
        val f = File(context.filesDir, LOCAL_FN)
        // A missing file or any parse failure falls back to a fresh User with default counts, and
        // that User replaces the file on the next write.
        real = if (f.isFile) {
            try {
                JsonUtils.fromJson(StreamUtils.readToString(FileInputStream(f)), User::class.java)
            } catch (e: Exception) {
                User::class.java.newInstance()
            }
        } else {
            User::class.java.newInstance()
        }
    }

    fun incrementDiamond(count: Int) {
        real.incrementDiamond(count)
        // The event carries the requested delta, not the clamped change: with 100 diamonds, -150
        // posts -150 while the balance drops by only 100.
        EventBus.getDefault().post(MoneyChangedEvent(count))
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun incrementHint(count: Int) {
        real.incrementHint(count)
        EventBus.getDefault().post(HintChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun incrementSplitGroup(count: Int) {
        real.incrementSplitGroup(count)
        EventBus.getDefault().post(SplitGroupToolChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun markVip() {
        real.isVip = true
        EventBus.getDefault().post(VIPStateChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with the explicit getDiamond() below,
     * since both would otherwise compile to getDiamond.
     */
    @get:JvmName("diamondValue")
    val diamond: Int
        get() = real.diamond

    fun getDiamond(): Int = diamond

    @get:JvmName("hintCountValue")
    val hintCount: Int
        get() = real.hint

    fun getHintCount(): Int = hintCount

    val splitGroupCount: Int
        get() = real.splitGroup

    val isVip: Boolean
        get() = real.isVip
}
