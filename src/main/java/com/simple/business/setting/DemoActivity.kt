/*
 * Shows an internal test screen whose layout holds an AnimationFlickerView. onCreate applies the
 * immersive styling, a white light status bar and a toolbar with a back arrow. It adds no other
 * behaviour.
 */
package com.simple.business.setting

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.simple.common.widget.image.AnimationFlickerView
import com.ts.base.ui.BaseActivity
import com.simple.App
import com.simple.R
import app.immersive.ImmersiveHelper

class DemoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Styling is applied before setContentView, matching the order used by the debug screen.
        ImmersiveHelper.getInstance().apply(this)
        setContentView(R.layout.activity_demo)
        // On API 23 and above, the status bar turns white and gets dark icons, with the flag OR-ed
        // onto the existing flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = App.getInstance()!!.resources
                .getColor(android.R.color.white)
            decorView.systemUiVisibility = decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "内部测试界面"
        setSupportActionBar(toolbar)
        // Shows the up arrow using the app's own left-arrow drawable.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.arrow_left)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = App.getInstance()!!.resources
                .getColor(android.R.color.white)
            decorView.systemUiVisibility = decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val view: AnimationFlickerView = findViewById(R.id.animationImageView)
    }

}
