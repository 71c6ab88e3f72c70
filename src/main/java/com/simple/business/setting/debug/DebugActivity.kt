/*
 * Hosts a debug menu screen. onCreate registers the activity with ActivityStack, inflates the
 * layout, styles the status bar, sets up the toolbar and then wires each menu row to open its own
 * debug screen. Each row's click handler calls a static start on the target activity and passes
 * this activity as the context.
 */
package com.simple.business.setting.debug

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.AppContext
import com.simple.R
import com.ts.base.ui.BaseActivity
import manager.ActivityStack

class DebugActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().addActivity(this)
        setContentView(R.layout.activity_debug)
        setWindowStatusBarColor()
        initToolbar()
        initView()
    }

    private fun initToolbar() {
        val simpleToolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        simpleToolbar.setTitle("测试模式")
        // supportActionBar is only non-null after setSupportActionBar, so the two !! calls below
        // depend on this line running first.
        setSupportActionBar(simpleToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bt_back)

        setWindowStatusBarColor()
    }

    // 白色状态栏，深色状态栏文字
    private fun setWindowStatusBarColor() {
        // The light status bar flag needs API 23, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val context: Context = AppContext.get()!!
            window.statusBarColor = context.resources.getColor(android.R.color.white)
            // OR keeps any system UI flags already set on the decor view and only adds the light
            // status bar flag.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun initView() {
        findViewById<View>(R.id.debugWorldView).setOnClickListener {
            DebugWorldActivity.start(this@DebugActivity)
        }
        findViewById<View>(R.id.debugHomeView).setOnClickListener {
            DebugHomeActivity.start(this@DebugActivity)
        }
        findViewById<View>(R.id.debugRankingView).setOnClickListener {
            DebugRankingActivity.start(this@DebugActivity)
        }
        findViewById<View>(R.id.debugMessageView).setOnClickListener {
            DebugMessageActivity.start(this@DebugActivity)
        }
        findViewById<View>(R.id.debugOtherView).setOnClickListener {
            DebugOtherActivity.start(this@DebugActivity)
        }

        findViewById<View>(R.id.debugSICView).setOnClickListener {
            DebugSICActivity.start(this@DebugActivity)
        }
    }

    companion object {
        const val defaultMode = 0
    }
}
