/*
 * Shows the finished-puzzle screen: the completed image, the solve time, a watermark view, two
 * recent-image thumbnails, and close, share and save buttons. The puzzle arrives as JSON in the
 * arguments and is parsed in onCreate, where the fragment also registers on the EventBus until
 * onDestroy. After layout the slide container animates up, and its end action posts
 * EditImageMoveFinishEvent. This same fragment receives that event, reveals the header and then
 * tries an interstitial ad. When the ad closes, or when none is shown, a diamond reward dialog
 * appears, and its callback plays the light effect with the finished-image count before dismissing
 * the image.
 */
package com.simple.business.game.edit.result

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.actions.ShareUtils
import app.dialog.DialogQueue
import app.json.DeviceInfo
import app.json.JsonUtils
import app.jigsaw.launch.ImageLauncher
import layout.LayoutSizes
import recent.RecentImages
import recent.WatermarkClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.result.ResultImageView
import com.simple.business.me.JigsawCache
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.dialog.ReceiveDiamondDialog
import com.simple.common.model.event.EditClickExitEvent
import com.simple.common.model.event.EditImageMoveFinishEvent
import com.simple.common.model.event.ResultActivityFinishedEvent
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import com.ts.base.ui.BaseFragment
import java.text.DecimalFormat
import org.greenrobot.eventbus.ThreadMode

class ResultFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var headerView: View? = null
    private var slideContainer: ViewGroup? = null
    /**
     * Set in onCreateView and dereferenced with !! by the light and dismiss steps, so those steps
     * must run after the view exists.
     */
    private var resultImageView: ResultImageView? = null
    /**
     * Null until onCreate parses the arguments, and every later use dereferences it with !!.
     */
    private var jigsawImage: JigsawImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering here and unregistering in onDestroy lets both @Subscribe handlers receive
        // events for the whole fragment lifetime, including the move-finish event this fragment
        // posts to itself.
        super.onCreate(savedInstanceState)
        // subscribe to the event bus
        EventBus.getDefault().register(this)
        FirebaseAnalyze.sendEvent("finish_show")
        try {
            // Expects the puzzle as JSON under param_jigsaw_image, and a missing or malformed
            // value falls into the catch, which finishes the host activity.
            val json = requireArguments().getString("param_jigsaw_image")
            jigsawImage = JsonUtils.fromJson(json, JigsawImage::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.fragment_result, null, false)
        val rootView = contentView as ViewGroup
        val headerView = rootView.findViewById<View>(R.id.header_view)
        this.rootView = rootView
        this.headerView = headerView

        val closeView = rootView.findViewById<View>(R.id.close_view)
        val shareView = rootView.findViewById<View>(R.id.share_view)
        closeView.setOnClickListener {
            closeWithoutImage()
        }
        shareView.setOnClickListener {
            shareImage()
        }
        val descView = rootView.findViewById<View>(R.id.desc_view)

        // These header params change only on tablets but are reassigned below in every case.
        val headerParams = headerView.layoutParams as RelativeLayout.LayoutParams

        // On tablets the header moves up by the status bar height, the description moves up by the
        // bottom-edge dimension, and the close and share buttons take the pad button size.
        if (DeviceInfo.isTablet(requireContext())) {
            headerParams.topMargin -= LayoutSizes.sizes.statusBarHeight
            val descViewParams = descView.layoutParams as RelativeLayout.LayoutParams
            var topMargin = descViewParams.topMargin
            val appContext = App.getInstance()!!
            topMargin -= if (DeviceInfo.isTablet(appContext)) appContext.resources.getDimension(
                R.dimen.jigsaw_edit_bottom_edge
            ).toInt() else 0
            descViewParams.topMargin = topMargin
            descView.layoutParams = descViewParams
            val closeParams = closeView.layoutParams as LinearLayout.LayoutParams
            val closeSize = requireContext().resources.getDimension(R.dimen.result_button_size_pad).toInt()
            closeParams.width = closeSize
            closeParams.height = closeSize
            closeView.layoutParams = closeParams
            val shareParams = shareView.layoutParams as LinearLayout.LayoutParams;
            val shareSize = requireContext().resources.getDimension(R.dimen.result_button_size_pad).toInt()
            shareParams.width = shareSize
            shareParams.height = shareSize
            shareView.layoutParams = shareParams
        }
        headerView.layoutParams = headerParams
        val body = rootView.findViewById<View>(R.id.body_container)
        // Shrinks the body by the width inset relative to the screen width, so a 1080 px screen
        // with a 108 px inset gives (1080 - 108) / 1080 = 0.9.
        val bodyScale = (DeviceInfo.getScreenWidth(context) - LayoutSizes.sizes.widthInset) * 1f / DeviceInfo.getScreenWidth(context)
        body.scaleX = bodyScale
        body.scaleY = bodyScale

        val recent1View = rootView.findViewById<ThumbnailView>(R.id.thumb_view1)
        val recent2View = rootView.findViewById<ThumbnailView>(R.id.thumb_view2)
        // Both thumbnails appear only when there are at least two recent images, and otherwise
        // their parent containers are hidden.
        if (RecentImages.recentImages.size < 2) {
            (recent1View.parent as View).visibility = View.GONE
            (recent2View.parent as View).visibility = View.GONE
        } else {
            val clickListener = View.OnClickListener { v -> onThumbnailClick(v) }
            // Each tag holds the index into RecentImages.recentImages that onThumbnailClick reads
            // back.
            recent1View.tag = 0
            recent2View.tag = 1
            recent1View.setTouchAnimation(true)
            recent1View.loadThumbImage(RecentImages.recentImages[0])
            recent1View.setOnClickListener(clickListener)

            recent2View.setTouchAnimation(true)
            recent2View.loadThumbImage(RecentImages.recentImages[1])
            recent2View.setOnClickListener(clickListener)
        }

        val resultImageView = rootView.findViewById<ResultImageView>(R.id.result_image_view)
        this.resultImageView = resultImageView
        val rect = EditImageManager.previewRect
        val resultLayoutParams = resultImageView.layoutParams as RelativeLayout.LayoutParams
        // A square as wide as the screen minus the preview rect's left margin on both sides, so a
        // 1080 px screen with left 60 gives 960 px.
        val resultSize = (DeviceInfo.getScreenWidth(context) - 2 * rect.left).toInt()
        resultLayoutParams.height = resultSize
        resultLayoutParams.width = resultSize
        resultImageView.layoutParams = resultLayoutParams

        // Same formula as the body scale but with the height inset, and scaling only changes
        // drawing, not the square layout size set above.
        val scale = (DeviceInfo.getScreenWidth(context) - LayoutSizes.sizes.heightInset) * 1f / DeviceInfo.getScreenWidth(context)
        resultImageView.scaleX = scale
        resultImageView.scaleY = scale
        resultImageView.loadLightImage(this, jigsawImage!!.getLocalStorePathByName("source"))

        val slideContainer = rootView.findViewById<ViewGroup>(R.id.slide_container)
        this.slideContainer = slideContainer
        // Posted so the animation starts after layout, when slideContainer.height is known,
        // because before layout the height is 0 and the start offset would be 0.
        slideContainer.post {
            animateSlideIn(descView)
        }

        rootView.findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveImage()
        }

        val timeTextView = rootView.findViewById<TextView>(R.id.time_view)
        val watermarkView = rootView.findViewById<View>(R.id.tv_watermark)
        // Only ever made visible here, never hidden, so when the watermark is removed the layout's
        // own visibility applies.
        if (!jigsawImage!!.isRemoveWatermark) {
            watermarkView.visibility = View.VISIBLE
        }
        watermarkView.setOnClickListener(WatermarkClickListener(this, watermarkView))
        // sec is split into minutes and seconds, so 125 gives m = 2 and s = 5, shown as " 02:05 ",
        // and 6000 gives "100:00" because "00" sets only a minimum width.
        val time = jigsawImage!!.sec
        val format = DecimalFormat("00")
        val m = time / 60
        val s = time % 60
        val formatS = format.format(m) + ":" + format.format(s)
        timeTextView.text = " " + formatS + " "

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // unsubscribe from the event bus
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditImageMoveFinishEvent(event: EditImageMoveFinishEvent) {
        // Makes the header fully opaque and then runs the callback attached by the poster, which
        // for this fragment's own slide is showInterstitialThenReward.
        headerView?.alpha = 1f
        event.callback.run()
    }

    /**
     * Back on the result screen (posted by EditImageActivity) leaves like the close button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditClickExitEvent(event: EditClickExitEvent) {
        // Passing no image through closeWithoutImage means no new puzzle is opened.
        closeWithoutImage()
    }

    /**
     * Runs from the reward dialog's callback.
     */
    private fun bindImageCount() {
        // Plays the light effect with the number of finished images, then dismisses the image view.
        resultImageView!!.playLightThen(JigsawCache.finishedImages.size) { dismissResultImage() }
    }

    private fun dismissResultImage() {
        resultImageView!!.dismiss()
    }

    private fun closeWithoutImage() {
        finishAndOpen(null)
    }

    private fun shareImage() {
        ShareUtils.shareImage(requireActivity(), jigsawImage!!)
    }

    private fun showInterstitialThenReward() {
        // Skipped when the fragment is detached or has no activity. If showInterstitial reports
        // that nothing was shown, the reward dialog opens at once. Otherwise ResultCloseListener
        // opens it when the ad closes.
        if (!isDetached && activity != null) {
            val shown = AdsManager.showInterstitial(requireActivity(), "inter", ResultCloseListener(this))
            if (!shown) showRewardDialog()
        }
    }

    private fun showRewardDialog() {
        // The diamond count comes from the puzzle's difficulty and its reward rate, and the
        // dialog's callback then runs bindImageCount.
        val count = Difficulty(jigsawImage!!.difficulty).getRewardCount(jigsawImage!!.rewardRate)
        ReceiveDiamondDialog(requireActivity(), getString(R.string.unlock_reward), count) { bindImageCount() }.show()
    }

    /**
     * The save button goes through ShareUtils.shareImageCard.
     */
    private fun saveImage() {
        ShareUtils.shareImageCard(requireActivity(), jigsawImage!!)
    }

    private fun animateSlideIn(v: View) {
        // Starts twice its own height below its resting place, then slides up over 1000 ms. When the
        // slide ends, EditImageMoveFinishEvent shows the header and then starts the ad and reward chain.
        slideContainer!!.translationY = slideContainer!!.height * 2f
        // Alpha is forced to 1 before the slide, whatever value the layout gave it.
        slideContainer!!.alpha = 1f
        slideContainer!!.animate()
            .translationY(0f)
            .setDuration(1000)
            .withEndAction { EventBus.getDefault().post(EditImageMoveFinishEvent(Runnable { showInterstitialThenReward() })) }
            .start()
        // Fades the description view in over the same 1000 ms as the slide, starting from whatever
        // alpha it already has.
        v.animate().alpha(1f).setDuration(1000).start()
    }

    private fun onThumbnailClick(v: View) {
        // Opens the recent image at the clicked thumbnail's tag, which is 0 or 1.
        finishAndOpen(RecentImages.recentImages[v.tag as Int])
    }

    private fun finishAndOpen(image: JigsawImage?) {
        // Back on the main screen, the quest progress banner follows the queued dialogs.
        DialogQueue.enableAutoShowOverlay()
        // Both branches post ResultActivityFinishedEvent and call finish. With an image,
        // tryOpenImage then gets the same activity, which finish only marks for closing and which
        // is still returned by requireActivity.
        if (image != null) {
            EventBus.getDefault().post(ResultActivityFinishedEvent())
            requireActivity().finish()
            ImageLauncher.tryOpenImage(requireActivity(), image)
        } else {
            EventBus.getDefault().post(ResultActivityFinishedEvent())
            requireActivity().finish()
        }
    }

    companion object {
        @JvmStatic
        fun getJigsawImage(fragment: ResultFragment): JigsawImage? {
            return fragment.jigsawImage
        }

        @JvmStatic
        fun handleAdClosed(fragment: ResultFragment) {
            fragment.showRewardDialog()
        }
    }
}
