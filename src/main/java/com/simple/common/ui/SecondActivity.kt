/*
 * Hosts one of several screens as a fragment chosen by the FRAGMENT_TAG string extra. The
 * companion launchers fill that extra, ask for the title-less layout and, for collection screens,
 * pass the JigsawCollection as JSON under PARAMS_EXTRA. onCreate picks the layout, then
 * initFragment maps the tag through getFragment and adds the fragment under that same tag. Toolbar
 * home presses go to the hosted BaseFragments before the activity's default handling.
 */
package com.simple.common.ui

import app.actions.CountToast
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.simple.App
import com.simple.R
import com.simple.business.discovery.blind.BlindBoxDetailsFragment
import com.simple.business.discovery.collection.CollectionDetailsFragment
import com.simple.business.discovery.daily.DailyDetailsFragment
import com.simple.business.library.quests.QuestsFragment
import com.simple.business.store.StoreFragment
import com.simple.common.model.jigsaw.JigsawCollection
import com.ts.base.ui.BaseActivity
import com.ts.base.ui.BaseFragment
import app.immersive.ImmersiveHelper
import app.json.JsonUtils
import java.util.Objects

class SecondActivity : BaseActivity() {
    companion object {
        const val FRAGMENT_BLIND_BOX = "FRAGMENT_BLIND_BOX"
        const val FRAGMENT_QUESTS = "fragment_qvs"
        const val FRAGMENT_DAILY_DETAILS = "FRAGMENT_DAILY_DETAILS"
        const val FRAGMENT_STORE = "fragment_store"
        const val FRAGMENT_COLLECTION_DETAILS = "FRAGMENT_COLLECTION_DETAILS"

        const val PARAMS_TITLE = "params_title"
        const val PARAMS_EXTRA = "params_extra"
        const val PARAMS_HIDE_TOOLBAR = "params_hide_toolbar"


        /**
         * Every launcher sets PARAMS_HIDE_TOOLBAR to true, so screens opened through them use
         * activity_second_no_title and have no toolbar.
         */
        fun toCollectionDetailsActivity(context: Activity, collection: JigsawCollection) {
            val intent = Intent(context, SecondActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, FRAGMENT_COLLECTION_DETAILS)
            intent.putExtra(PARAMS_HIDE_TOOLBAR, true)
            intent.putExtra(PARAMS_EXTRA, JsonUtils.toJson(collection))
            context.startActivity(intent)
        }

        fun toDailyDetailsActivity(context: Activity) {
            val intent = Intent(context, SecondActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, FRAGMENT_DAILY_DETAILS)
            intent.putExtra(PARAMS_HIDE_TOOLBAR, true)
            context.startActivity(intent)
        }

        fun toDailyQuestsActivity(context: Activity) {
            val intent = Intent(context, SecondActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, FRAGMENT_QUESTS)
            intent.putExtra(PARAMS_HIDE_TOOLBAR, true)
            context.startActivity(intent)
            // This fade pair matches the one finish applies, so the quests and store screens fade
            // both in and out.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        fun toStoreActivity(context: Activity) {
            val intent = Intent(context, SecondActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, FRAGMENT_STORE)
            intent.putExtra(PARAMS_HIDE_TOOLBAR, true)
            context.startActivity(intent)
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        fun toBlindBoxActivity(context: Activity, collection: JigsawCollection) {
            val intent = Intent(context, SecondActivity::class.java)
            intent.putExtra(FRAGMENT_TAG, FRAGMENT_BLIND_BOX)
            intent.putExtra(PARAMS_HIDE_TOOLBAR, true)
            intent.putExtra(PARAMS_EXTRA, JsonUtils.toJson(collection))
            context.startActivity(intent)
        }
    }

    private var mToolbar: Toolbar? = null
    /**
     * Holds the tag read from the intent; it is also the fragment manager tag, which lets
     * initFragment find a fragment restored after recreation.
     */
    private var activatedTag: String? = ""

    /**
     * Returns null for a null or unknown tag. Every branch except DAILY_DETAILS passes the whole
     * extras bundle as fragment arguments, so those fragments read PARAMS_EXTRA and the other keys
     * directly. The !! holds for the launchers above because each one puts extras.
     */
    private fun getFragment(intent: Intent, tag: String?): Fragment? {
        if (tag == null) return null
        return when (tag) {
            FRAGMENT_STORE -> {
                val extras = intent.extras!!
                StoreFragment().apply { arguments = extras }
            }
            FRAGMENT_BLIND_BOX -> {
                val extras = intent.extras!!
                BlindBoxDetailsFragment().apply { arguments = extras }
            }
            FRAGMENT_QUESTS -> {
                val extras = intent.extras!!
                QuestsFragment().apply { arguments = extras }
            }
            FRAGMENT_DAILY_DETAILS -> DailyDetailsFragment()
            FRAGMENT_COLLECTION_DETAILS -> {
                val extras = intent.extras!!
                CollectionDetailsFragment().apply { arguments = extras }
            }
            else -> null
        }
    }

    /**
     * Each failure (no intent, no tag, or a tag with no matching fragment) reports
     * toast_data_error through CountToast and leaves the container empty.
     */
    private fun initFragment(savedInstanceState: Bundle?, intent: Intent?) {
        if (intent == null) {
            val app = App.getInstance()!!
            CountToast.show(app, app.getString(R.string.toast_data_error), 0)
            return
        }
        activatedTag = intent.getStringExtra(FRAGMENT_TAG)
        if (activatedTag == null) {
            val app = App.getInstance()!!
            CountToast.show(app, app.getString(R.string.toast_data_error), 0)
            return
        }
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is created only when none is found, which avoids adding a second copy.
        val fragment = supportFragmentManager.findFragmentByTag(activatedTag)
        if (fragment == null) {
            val newFragment = getFragment(intent, activatedTag)
            if (newFragment == null) {
                val app = App.getInstance()!!
                CountToast.show(app, app.getString(R.string.toast_data_error), 0)
                return
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.second_activity_container, newFragment, activatedTag)
                .commit()
        }
    }

    /**
     * Applying the transition right after super.finish makes every close fade out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersiveHelper.getInstance().apply(this)

        // The layout must be set here, before initFragment, because the fragment is placed into
        // second_activity_container, which exists only once the layout is set.
        if (intent != null && intent.getBooleanExtra(PARAMS_HIDE_TOOLBAR, false)) {
            setContentView(R.layout.activity_second_no_title)
        } else {
            setContentView(R.layout.activity_second)

            mToolbar = findViewById(R.id.activity_start_toolbar)
            // The title comes from PARAMS_TITLE; if that extra is absent, the toolbar title is
            // null.
            mToolbar!!.title = intent.getStringExtra(PARAMS_TITLE)
            setSupportActionBar(mToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_clear)

            // From API 23 the status bar is painted white, and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // switches its icons to dark so they stay visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView

                window.statusBarColor = App.getInstance()!!.resources.getColor(android.R.color.white)
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        initFragment(savedInstanceState, intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        supportFragmentManager.fragments.forEach {
            if (it is BaseFragment) {
                Objects.requireNonNull(it)
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * For the home button, BaseFragments are asked in fragment manager order, and the first that
     * returns true ends the loop. The activity's default handling runs only if none of them
     * consumes the item, or for any other item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var hasConsume = false
        if (item.itemId == android.R.id.home) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is BaseFragment) {
                    hasConsume = fragment.onOptionsItemSelected(item)
                    if (hasConsume) break
                }
            }
        }
        return hasConsume || super.onOptionsItemSelected(item)
    }

    /**
     * mToolbar is set only when the toolbar layout was chosen, so this may be called only on
     * instances launched without PARAMS_HIDE_TOOLBAR.
     */
    fun setTitle(title: String?) {
        mToolbar!!.title = title
    }
}
