/*
 * Shows a bottom sheet with the progress of one jigsaw image (cover thumbnail, block count,
 * percent done and time spent) plus actions that depend on whether the image is finished.
 * tryToShow allows at most one opening per second, then show() fills the layout and wires the
 * buttons. Reset and delete go through ConfirmDialog first, and watermark removal needs a rewarded
 * video. Open, share, edit and the confirmed reset and delete dismiss the sheet before acting, and
 * several actions change the JigsawImage object passed in.
 */
package com.simple.common.dialog

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.actions.CountToast
import app.actions.ShareUtils
import app.jigsaw.launch.ImageLauncher
import app.json.JsonUtils
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.common.ads.AdsManager
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import java.text.DecimalFormat
import java.text.Format
import org.greenrobot.eventbus.EventBus

class ProgressImageDialog(var context: Activity, var jigsawImage: JigsawImage) {

  private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.g_progress_image, null) as ViewGroup
  private val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)

  companion object {

    // Separate from ConfirmDialog's timestamp, so this sheet and a confirmation each keep their
    // own one-second window.
    private var lastShowTime: Long = 0

    fun tryToShow(context: Activity, jigsawImage: JigsawImage) {

      // Ignore repeated calls within one second
      if (System.currentTimeMillis() - lastShowTime < 1000) {
        return
      }
      lastShowTime = System.currentTimeMillis()

      ProgressImageDialog(context, jigsawImage).show()
    }
  }

  fun show() {
    mRootView.findViewById<View>(R.id.cancelButton).setOnClickListener {

      bottomSheetDialog.dismiss()
    }

    val editImageButton = mRootView.findViewById<Button>(R.id.editImageButton)
    val imageDifficulty = mRootView.findViewById<TextView>(R.id.imageDifficulty)
    val imageProgress = mRootView.findViewById<TextView>(R.id.imageProgress)
    val imageSpendTime = mRootView.findViewById<TextView>(R.id.imageSpendTime)

    val openImageButton = mRootView.findViewById<View>(R.id.openImageButton)
    val shareButton = mRootView.findViewById<View>(R.id.shareButton)

    val imageRemoveWatermark = mRootView.findViewById<View>(R.id.imageRemoveWatermark)
    // Removal is offered only for a finished image that still has the watermark; otherwise the
    // view keeps whatever visibility the layout gives it.
    if (jigsawImage.isFinished && !jigsawImage.isRemoveWatermark) {
      imageRemoveWatermark.visibility = View.VISIBLE
    }

    imageRemoveWatermark.setOnClickListener {
      // The reward can only be earned when the video ad is already loaded; on reward the button
      // hides, the image is marked and a JigsawImageSaveFinishEvent is posted, while with no
      // loaded ad a tip is shown through the application context.
      if (AdsManager.isLoaded(AdsManager.POSITION_VIDEO)) {
        AdsManager.showRewardVideo(context, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
          override fun onReward() {

            imageRemoveWatermark.visibility = View.GONE
            jigsawImage.markRemovedWatermark()

            EventBus.getDefault().post(JigsawImageSaveFinishEvent(jigsawImage))
          }
        })
      } else {
        val app = App.getInstance()!!
        CountToast.showTips(app, app.getString(R.string.no_ad), 0)
      }
    }

    val difficulty = Difficulty(jigsawImage.difficulty)
    imageDifficulty.text = difficulty.blockCount.toString()
    imageProgress.text = jigsawImage.formatPercent.toString()

    val timeSec = jigsawImage.sec
    // Formats seconds as two-digit minutes and seconds; e.g. 125 s gives 2 and 5, shown as 02:05,
    // and 6000 s gives 100:00 since the pattern pads but does not cap.
    val df: Format = DecimalFormat("00")
    val min = timeSec / 60
    val sec = timeSec % 60
    val timeStr = df.format(min) + ":" + df.format(sec)
    imageSpendTime.text = timeStr

    // Finished images can be opened and shared but not edited; unfinished ones only offer editing.
    if (jigsawImage.isFinished) {
      openImageButton.visibility = View.VISIBLE
      shareButton.visibility = View.VISIBLE

      editImageButton.visibility = View.GONE

    } else {
      openImageButton.visibility = View.GONE
      shareButton.visibility = View.GONE

      editImageButton.visibility = View.VISIBLE
    }

    openImageButton.setOnClickListener {
      bottomSheetDialog.dismiss()

      ShareUtils.shareImage(context, jigsawImage)
    }

    shareButton.setOnClickListener {
      bottomSheetDialog.dismiss()
      ShareUtils.shareImageCard(context, jigsawImage)
    }

    mRootView.findViewById<View>(R.id.resetButton).setOnClickListener {

      val title = context.getString(R.string.reset)
      val message = context.getString(R.string.hint_delete_image)

      // Runs only after the user confirms; ConfirmDialog's own throttle drops this request if a
      // confirmation was opened within the last second.
      ConfirmDialog.tryToShow(context, title, message, View.OnClickListener {

        bottomSheetDialog.dismiss()
        jigsawImage.resetLockState()
        jigsawImage.deleteAllData()
      })

    }

    mRootView.findViewById<View>(R.id.deleteButton).setOnClickListener {
      val title = context.getString(R.string.delete)
      val message = context.getString(R.string.hint_delete_image)

      // Unlike reset, delete passes true to deleteAllData and then opens the image again through
      // ImageLauncher.
      ConfirmDialog.tryToShow(context, title, message, View.OnClickListener {
        bottomSheetDialog.dismiss()
        jigsawImage.deleteAllData(true)

        ImageLauncher.openImage(context, jigsawImage)
      })
    }

    val imageCoverView = mRootView.findViewById<ImageView>(R.id.imageCover)
    GlideApp.with(context)
        .load(jigsawImage.thumbnail)
        .into(imageCoverView)

    editImageButton.setOnClickListener {
      bottomSheetDialog.dismiss()

      context.let { activity ->
        // The editor does not take difficulty 666, so it is switched to 1006 first
        if (jigsawImage.difficulty == Difficulty.DIFFICULTY_NO_SET) {
          // This reassigns the difficulty on the JigsawImage object itself before it is
          // serialized, so the change stays on that object after the editor opens.
          jigsawImage.difficulty = Difficulty.DIFFICULTY_400
        }
        activity.startActivity(Intent(activity, EditImageActivity::class.java).apply {
          // The editor receives the image as JSON under this key, a snapshot that includes any
          // adjusted difficulty.
          putExtra("param_jigsaw_image", JsonUtils.toJson(jigsawImage))
        })
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
      }

    }

    bottomSheetDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

    bottomSheetDialog.setContentView(mRootView)
    bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    bottomSheetDialog.show()

  }
}
