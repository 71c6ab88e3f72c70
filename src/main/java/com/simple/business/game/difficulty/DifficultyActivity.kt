/*
 * Hosts DifficultyFragment and passes it the jigsaw image JSON from the intent unchanged. If that
 * extra is missing, the activity finishes before the fragment, the analytics event's follow-up or
 * the interstitial happen. Every finish fades out.
 */
package com.simple.business.game.difficulty

import android.os.Bundle
import com.simple.R
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.ts.base.ui.BaseActivity
import app.immersive.ImmersiveHelper

class DifficultyActivity : BaseActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalyze.sendEvent("select_show")
        setContentView(R.layout.difficult_layout)
        ImmersiveHelper.getInstance().apply(this)

        if (intent == null || !intent.hasExtra(DifficultyFragment.PARAM_JIGSAW_IMAGE)) {
            finish()
            return
        }

        // An exception while building or committing the fragment is only printed, and the activity
        // stays open with an empty container.
        try {
            val fragment = DifficultyFragment.newInstance(intent.getStringExtra(DifficultyFragment.PARAM_JIGSAW_IMAGE)!!)
            supportFragmentManager.beginTransaction().run {
                replace(R.id.difficulty_fragment_container, fragment)
                commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AdsManager.showInterstitial(this, "inter")
    }
}
