package com.simple.common.model.user

import a2.c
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
        c.b().f(MoneyChangedEvent(count))
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun incrementHint(count: Int) {
        real.incrementHint(count)
        c.b().f(HintChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun incrementSplitGroup(count: Int) {
        real.incrementSplitGroup(count)
        c.b().f(SplitGroupToolChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    fun markVip() {
        real.isVip = true
        c.b().f(VIPStateChangedEvent())
        StorageHelper.writeObject(App.getInstance()!!, LOCAL_FN, real)
    }

    val diamond: Int
        get() = real.diamond

    val hintCount: Int
        get() = real.hint

    val splitGroupCount: Int
        get() = real.splitGroup

    val isVip: Boolean
        get() = real.isVip
}
