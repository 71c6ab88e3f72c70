/*
 * Hosts one jigsaw edit session. It reads a JigsawImage from the JSON extra "param_jigsaw_image"
 * and shows a preview in the loading view, handing it a block that starts
 * EditImageManager.loadImage; EditImageReadyCallback then either swaps in the play fragment or
 * closes the screen. Later stages arrive over EventBus on the main thread: the move-start event
 * swaps in ResultFragment, skin events change the background and the init-complete event hides the
 * loading view. onPause and onResume keep the manager's timer from counting while the screen is
 * hidden.
 */
package com.simple.business.game.edit

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.immersive.ImmersiveHelper
import app.json.JsonUtils
import com.simple.R
import com.simple.business.game.edit.result.ResultFragment
import com.simple.business.game.edit.widget.EditLoadingView
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.download.DownloadUtil
import com.simple.common.model.event.EditClickExitEvent
import com.simple.common.model.event.EditImageInitComplete
import com.simple.common.model.event.EditImageMoveStartEvent
import com.simple.common.model.event.SkinChangedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.Skin
import com.ts.base.ui.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditImageActivity : BaseActivity() {
    private var jigsawImage: JigsawImage? = null
    /**
     * Stays false until EditImageReadyCallback calls allowExit, so while assets are still loading
     * the back key keeps its default handling.
     */
    private var exitAllowed = false
    private var loadingView: EditLoadingView? = null
    private var bgImageView: ImageView? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; every @Subscribe method below depends on this
        // registration.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_edit_image)
        FirebaseAnalyze.sendEvent("jigsaw_show")
        ImmersiveHelper.getInstance().apply(this)
        // Without the image extra there is nothing to edit, so the screen closes at once.
        if (intent != null && intent.hasExtra("param_jigsaw_image")) {
            try {
                jigsawImage = JsonUtils.fromJson(intent.getStringExtra("param_jigsaw_image"), JigsawImage::class.java)
                loadingView = findViewById(R.id.loading_view)
                if (loadingView != null) {
                    loadingView!!.showPreview(jigsawImage!!) {
                        EditImageManager.loadImage(
                            jigsawImage!!,
                            EditImageReadyCallback(this@EditImageActivity)
                        )
                    }
                }
                bgImageView = findViewById(R.id.im_background)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            finish()
        }
        AdsManager.showInterstitial(this, "inter")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (jigsawImage != null) {
            jigsawImage!!.releaseSplitGroupBitmap()
        }
        // EditImageManager is a process-wide object that outlives this activity, so its timer is
        // disposed and its currentImage cleared here.
        EditImageManager.stopTimer()
        // Clears the download callbacks registered under this image's zip URL, or passes null when
        // no image was parsed.
        DownloadUtil.clearCallback(if (jigsawImage == null) null else jigsawImage!!.zipFileNetworkUrl)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditImageMoveStartEvent(event: EditImageMoveStartEvent) {
        // 交换fragment
        val json = JsonUtils.toJson(event.jigsawImage)
        // The image is serialized back to JSON because fragments read it from the same
        // "param_jigsaw_image" argument the activity received.
        val fragment: Fragment = ResultFragment()
        val bundle = Bundle()
        bundle.putString("param_jigsaw_image", json)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        // commitAllowingStateLoss lets the swap happen even if the event arrives after the
        // activity's state was saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Once exit is allowed, back is consumed and turned into an EditClickExitEvent for its
        // subscribers; before that, the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && exitAllowed) {
            EventBus.getDefault().post(EditClickExitEvent())
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        EditImageManager.markPaused()
    }

    override fun onResume() {
        super.onResume()
        EditImageManager.markResumed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangedEvent(event: SkinChangedEvent) {
        val skin = Skin(event.newType)
        // With delayLoadBg the background goes through Glide, which loads asynchronously;
        // otherwise the resource is set at once.
        if (event.delayLoadBg) {
            GlideApp.with(this)
                .load(skin.bgResId)
                .into(bgImageView!!)
        } else {
            bgImageView!!.setImageResource(skin.bgResId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditImageInitComplete(event: EditImageInitComplete) {
        if (loadingView != null) {
            loadingView!!.hide(event.callback)
        }
    }

    companion object {
        /**
         * Called from EditImageReadyCallback when loading ends, whether it succeeded or failed.
         */
        fun allowExit(activity: EditImageActivity) {
            activity.exitAllowed = true
        }
    }
}
