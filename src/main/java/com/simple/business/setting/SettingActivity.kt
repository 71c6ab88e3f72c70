/*
 * Displays the settings screen: the version label, About and Update-log rows that open bundled
 * HTML pages in BrowserActivity, and a back button. A hidden gesture sequence opens DebugActivity.
 * Version clicks, version long-presses and About clicks each bump their own per-instance counter,
 * then call tryOpenDebugActivity. The counters start at zero for each new activity instance and
 * are never reset while it lives.
 */
package com.simple.business.setting

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.safedk.android.utils.Logger
import com.simple.App
import com.simple.R
import com.ts.base.ui.BaseActivity
import app.immersive.ImmersiveHelper
import app.json.AppVersion

/**
 * App设置
 */
class SettingActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE: Int = 0

        // Pages shipped in the app's assets
        private const val PAGE_ABOUT_US = "file:///android_asset/web/about_us.html"
        private const val PAGE_UPDATE_LOG = "file:///android_asset/web/update_log.html"

        // 点击回调：计数后检查是否打开测试界面
        @JvmStatic
        fun countSecondTap(activity: SettingActivity) {
            // After incrementing, the threshold is checked on every tap, not only on the last step
            // of the sequence.
            activity.secondTapCount++
            activity.tryOpenDebugActivity()
        }

        @JvmStatic
        fun countThirdTap(activity: SettingActivity) {
            activity.thirdTapCount++
            activity.tryOpenDebugActivity()
        }

        @JvmStatic
        fun countFirstTap(activity: SettingActivity) {
            activity.firstTapCount++
            activity.tryOpenDebugActivity()
        }

        /**
         * A null intent returns without starting anything; otherwise the activity is started
         * through the given context.
         */
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    // 第一次点击计数
    private var firstTapCount = DEFAULT_VALUE

    // 第二次点击计数
    private var secondTapCount = DEFAULT_VALUE

    // 第三次点击计数
    private var thirdTapCount = DEFAULT_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        ImmersiveHelper.getInstance().apply(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.setting)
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
        // App版本
        val appVersion = findViewById<TextView>(R.id.appVersion)
        // Shows the version name and code, for example "v1.2 (12)" for name 1.2 and code 12.
        appVersion.text = "v" + AppVersion.getVersionName() + " (" + AppVersion.getVersionCode() + ")"
        appVersion.setOnClickListener { countFirstTap(this) }
        // Returning true consumes the long press, so it counts only as a second-kind tap and does
        // not also fire the click counter.
        appVersion.setOnLongClickListener { countSecondTap(this); true }

        val aboutUs = findViewById<View>(R.id.aboutUs)
        aboutUs.setOnClickListener(
            View.OnClickListener {
                openPage(PAGE_ABOUT_US, R.string.about_us)
                // Each About click opens the page and also counts toward the debug threshold.
                countThirdTap(this@SettingActivity)
            }
        )

        val updateLog = findViewById<View>(R.id.updateLog)
        updateLog.setOnClickListener { openPage(PAGE_UPDATE_LOG, R.string.update_log) }

        val back = findViewById<View>(R.id.back)
        back.setOnClickListener { finish() }
    }

    /**
     * The title is resolved to a string here because BrowserActivity reads it as a String extra.
     */
    private fun openPage(url: String, titleRes: Int) {
        startActivity(
            Intent(this, BrowserActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", getString(titleRes))
        )
    }

    private fun tryOpenDebugActivity() {
        // The debug screen opens once there are at least 10 version clicks, 1 long press and 10
        // About clicks, in any order. After that, every further counted tap opens it again.
        if (firstTapCount >= 10
            && secondTapCount >= 1
            && thirdTapCount >= 10
        ) {
            // 打开测试开关界面
            val debugIntent = Intent(this, DebugActivity::class.java)
            startActivitySafely(this, debugIntent)
        }
    }

}
