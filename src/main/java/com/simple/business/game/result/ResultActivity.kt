/*
 * Shows the screen that follows a finished puzzle. It reads a JigsawImage from a JSON intent extra
 * and shows its cover over the current skin's background. It fills a row of two recommended images
 * from ResultViewModel, slides the result panel in, and after 1300 ms offers a diamond reward
 * dialog. Accepting the reward sets diamondShown, and only then does the back key lead out; before
 * that, back is swallowed. Every exit goes through goNext: a chosen image opens the difficulty
 * screen at once, otherwise an interstitial is tried. Each path finishes the activity and posts
 * ResultActivityFinishedEvent.
 */
package com.simple.business.game.result

import registry.ActivityRegistry
import util.DelayUtils
import util.JsonUtils
import util.ScreenUtils
import toast.CustomToast
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.simple.App
import com.simple.R
import com.simple.common.ActivityNavigation
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.ads.SimpleAdListener
import com.simple.common.analyze.FirebaseManager
import com.simple.common.dialog.ReceiveDiamondDialog
import com.simple.common.model.event.ResultActivityFinishedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.Skin
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.image.ThumbnailView
import com.simple.common.widget.scale.AnimationScaleTextView
import com.ts.base.ui.BaseActivity
import events.EventDispatcher
import viewmodel.ResultViewModel

class ResultActivity : BaseActivity() {

    private var jigsawImage: JigsawImage? = null
    private lateinit var coverView: ImageView
    private lateinit var bgView: ImageView
    private lateinit var resultPanel: ViewGroup
    private var diamondShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        ActivityRegistry.getInstance().register(this)

        // Without the serialized image there is nothing to show, so the screen closes before the
        // analytics event is sent or any view is set up; the layout and registry registration have
        // already happened by then.
        if (intent == null || !intent.hasExtra("param_jigsaw_image")) {
            finish()
            return
        }

        FirebaseManager.sendEvent("result")
        // A parse failure is only printed, and jigsawImage stays null.
        try {
            jigsawImage = JsonUtils.fromJson(
                intent.getStringExtra("param_jigsaw_image"),
                JigsawImage::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On tablets the content gets side margins from the px90 dimension and no top margin, and
        // the debrief title is inset further by px268 margins on each side.
        if (ScreenUtils.isPad(this)) {
            val contentView = findViewById<View>(R.id.result_root)
            val lp = contentView.layoutParams as ViewGroup.MarginLayoutParams
            val margin = resources.getDimension(R.dimen.px90).toInt()
            lp.leftMargin = margin
            lp.rightMargin = margin
            lp.topMargin = 0
            contentView.layoutParams = lp

            val debriefTitleView = findViewById<View>(R.id.result_debrief)
            val dlp = debriefTitleView.layoutParams as ViewGroup.MarginLayoutParams
            val m = resources.getDimension(R.dimen.px268).toInt()
            dlp.leftMargin = m
            dlp.rightMargin = m
            debriefTitleView.layoutParams = dlp
        }

        // Recommended images row, hidden when fewer than two images are available
        val imageView1 = findViewById<ThumbnailView>(R.id.result_image1)
        val imageView2 = findViewById<ThumbnailView>(R.id.result_image2)
        val recommendTitle = findViewById<TextView>(R.id.result_try_it_text)
        if (ResultViewModel.imageList.size < 2) {
            (imageView1.parent as View).visibility = View.GONE
            (imageView2.parent as View).visibility = View.GONE
            recommendTitle.visibility = View.GONE
        } else {
            val listener = View.OnClickListener { v -> onImageClicked(v) }
            // The tags carry list indexes that onImageClicked reads back: the first thumbnail maps
            // to imageList[0] and the second to imageList[1].
            imageView1.tag = 0
            imageView2.tag = 1
            imageView1.setTouchAnimation(true)
            imageView1.loadThumbImage(ResultViewModel.imageList[0])
            imageView1.setOnClickListener(listener)
            imageView2.setTouchAnimation(true)
            imageView2.loadThumbImage(ResultViewModel.imageList[1])
            imageView2.setOnClickListener(listener)
        }

        // Background
        bgView = findViewById(R.id.result_bg)
        coverView = findViewById(R.id.result_image)
        // The skin is rebuilt from the stored current-skin setting and supplies only the
        // background drawable here.
        val skin = Skin(AppSetting.getCurrentSkin())
        bgView.setImageResource(skin.bgResId)

        // Load cover image
        GlideApp.with(this)
            .load(jigsawImage!!.getLocalStorePathByName("source"))
            .diskCacheStrategy(DiskCacheStrategy.a)
            .into(coverView)

        // Result panel
        resultPanel = findViewById(R.id.result_panel)
        // Slide the panel in once it has been laid out
        resultPanel.post { animatePanelIn() }

        // Exit button
        val exitButton = findViewById<AnimationScaleTextView>(R.id.result_exit)
        exitButton.setScaleValue(0.96f)
        exitButton.setOnClickListener { exitWithAd() }

        // Show diamond reward dialog after delay, unless the activity has been closed meanwhile
        DelayUtils.postDelayed({
            if (!isFinishing) showRewardDialog()
        }, 1300L)
    }

    // Entrance animation: slide up from below the screen
    private fun animatePanelIn() {
        // Start off-screen below
        resultPanel.translationY = resultPanel.height.toFloat() * 2
        // With a 400 px tall panel it starts 800 px down, waits 300 ms, then moves to 0 over 600
        // ms. Alpha is forced to 1 so the panel is visible while it moves.
        resultPanel.alpha = 1f
        resultPanel.animate()
            .setStartDelay(300)
            .translationY(0f)
            .setDuration(600)
            .start()
    }

    /**
     * Passing null sends goNext down the interstitial path instead of opening another image.
     */
    private fun exitWithAd() {
        goNext(null)
    }

    /**
     * Every finish call, including the early one in onCreate and those in goNext, uses the
     * fade-in/fade-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * The index comes from the tag set in onCreate. The activity is finished before goNext starts
     * the next screen.
     */
    private fun onImageClicked(v: View) {
        finish()
        val position = v.tag as Int
        val image = ResultViewModel.imageList[position]
        goNext(image)
    }

    // Offers the diamond reward for the finished difficulty
    private fun showRewardDialog() {
        // The reward size depends only on the finished image's difficulty; the lambda handed to
        // the dialog credits that same count.
        val difficulty = Difficulty(jigsawImage!!.difficulty)
        val rewardCount = difficulty.rewardCount
        ReceiveDiamondDialog(this, rewardCount) {
            onRewardReceived(rewardCount)
        }.show()
    }

    // Shows the diamond toast and credits the reward
    private fun onRewardReceived(count: Int) {
        // Setting this flag is what lets onKeyDown route the back key to exitWithAd.
        diamondShown = true

        val app = App.getInstance()
        val toastView = LayoutInflater.from(app).inflate(R.layout.result_diamond_toast, null, false)
        val viewGroup = toastView as ViewGroup
        val diamond = toastView.findViewById<TextView>(R.id.result_diamond_animation)
        val diamondText = toastView.findViewById<TextView>(R.id.result_diamond_text)
        // A count of zero or less hides the amount text; the text is still assigned below.
        if (count <= 0) {
            diamondText.visibility = View.GONE
        }
        val toast = CustomToast(app!!)
        diamondText.text = "x $count"
        // Rounded translucent background
        val bg = GradientDrawable().apply {
            // The radius is 100 dp converted to pixels and truncated, so a density of 3.0 gives
            // 300 px.
            cornerRadius = (100f * App.getInstance()!!.getResources().getDisplayMetrics().density).toInt().toFloat()
            setColor(Color.parseColor("#99000000"))
        }
        viewGroup.background = bg
        toast.setView(viewGroup)
        toast.setDuration(Toast.LENGTH_SHORT)
        // Shown 100dp above the bottom edge
        toast.setGravity(
            android.view.Gravity.BOTTOM, 0,
            (100f * App.getInstance()!!
                .getResources()
                .getDisplayMetrics().density).toInt()
        )
        toast.show()

        // The diamonds are credited after the toast is shown.
        UserProxy.incrementDiamond(count)
    }

    // Opens the chosen image, or leaves after an interstitial when there is none
    private fun goNext(image: JigsawImage?) {
        if (image != null) {
            finish()
            ActivityNavigation.startDifficultyActivity(this, image)
            EventDispatcher.getInstance().post(ResultActivityFinishedEvent())
        } else {
            // Finish right away when no interstitial is shown
            val adShown = AdsManager.showInterstitial(this, "passLevel", object : SimpleAdListener() {
                // Once the ad is dismissed, the same finish-and-notify steps run as in the no-ad
                // branch.
                override fun close(adPlatform: String?) {
                    finish()
                    EventDispatcher.getInstance().post(ResultActivityFinishedEvent())
                }
            })
            if (!adShown) {
                finish()
                EventDispatcher.getInstance().post(ResultActivityFinishedEvent())
            }
        }
    }

    /**
     * The back key is always consumed. Before the reward has been received it does nothing; after
     * that it leaves through exitWithAd. Other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (diamondShown) {
                exitWithAd()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
