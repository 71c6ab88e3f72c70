package com.simple.business.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.simple.business.main.MainActivity

/**
 * Start screen opened by a local push notification: hands on to MainActivity (with the
 * notification's extras) and closes.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
        this.intent.extras?.let { intent.putExtras(it) }
        startActivity(intent)
        finish()
    }
}
