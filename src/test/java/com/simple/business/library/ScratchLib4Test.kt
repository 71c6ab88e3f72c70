package com.simple.business.library

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.simple.R
import com.simple.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScratchLib4Test {
    fun settle(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
    @Test
    fun scratch() {
        StandInServer.start(0)
        System.setProperty(StandInServer.HOST_PROPERTY, StandInServer.baseUrl())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val f = LibraryCategoryDetailsFragment()
        f.arguments = Bundle().apply { putString("params_extra", "{\"id\":\"new\",\"name\":\"New\",\"resource\":\"\"}") }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        settle(30)
        val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val srl = f.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        println("LIB4 count=" + list.adapter!!.itemCount + " state=" + srl.state + " h=" + list.height + " srl h=" + srl.height)
        repeat(40) { list.scrollBy(0, 400); shadowOf(Looper.getMainLooper()).idle() }
        settle(30)
        println("LIB4 after scroll count=" + list.adapter!!.itemCount + " state=" + srl.state + " canScroll=" + list.canScrollVertically(1))
        println("LIB4 auto=" + srl.autoLoadMore())
        settle(5)
        println("LIB4 state=" + srl.state)
        settle(30)
        println("LIB4 after auto count=" + list.adapter!!.itemCount + " state=" + srl.state)
    }
}
