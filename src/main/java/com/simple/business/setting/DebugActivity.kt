/*
 * Provides a developer settings screen. A switch row toggles the persisted test-mode flag in
 * AppSetting, and a second row hands its click to ClickRouter. The screen is opened from the
 * settings screen's hidden tap sequence. It is built entirely in onCreate and keeps no state
 * beyond its views.
 */
package com.simple.business.setting

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import com.simple.common.AppSetting
import com.ts.base.ui.BaseActivity
import app.ui.dialog.ClickRouter
import com.simple.App
import com.simple.R
import app.immersive.ImmersiveHelper

/**
 * Debug AppSetting
 */
class DebugActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the shared immersive styling before the layout is inflated.
        ImmersiveHelper.getInstance().apply(this)
        setContentView(R.layout.activity_debug)
        // On API 23 and above, sets a white status bar and adds the dark-icon flag while keeping
        // the existing flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = App.getInstance()!!.resources
                .getColor(android.R.color.white)
            decorView.systemUiVisibility = decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "测试模式"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.arrow_left)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = App.getInstance()!!.resources
                .getColor(android.R.color.white)
            decorView.systemUiVisibility = decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val back = findViewById<View>(R.id.back)
        back.setOnClickListener { finish() }
        val switchInnerTestMode = findViewById<Switch>(R.id.switchInnerTestMode)
        // The switch starts from the stored setting, so it reflects the current mode each time the
        // screen opens.
        switchInnerTestMode.isChecked = AppSetting.isTestMode()
        val debugInnerTestMode = findViewById<View>(R.id.debugInnerTestMode)
        // The click is on the row, not the switch. The switch is flipped first, and its new
        // checked state is then written back, so the stored flag always matches what is shown.
        debugInnerTestMode.setOnClickListener {
            switchInnerTestMode.isChecked = !switchInnerTestMode.isChecked
            AppSetting.setTestMode(switchInnerTestMode.isChecked)
        }

        val resetLocalData = findViewById<View>(R.id.resetLocalData)
        // Reset handling lives in ClickRouter, which receives this activity and the code 7.
        resetLocalData.setOnClickListener(ClickRouter(this, 7))
    }

}
