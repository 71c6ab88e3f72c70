/*
 * Offers a one-time bottom-sheet prompt asking the user to rate the app and, on yes, hands off to
 * the Play in-app review flow. create() decides eligibility and records the shown flag; show()
 * wires the buttons; setOnDismissListener forwards to the bottom sheet so holders of the
 * ShowableDialog type can react to dismissal.
 */
package com.simple.common.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewManagerFactory
import com.simple.R
import com.simple.business.me.JigsawCache
import com.simple.common.AppSetting
import com.ts.base.dialog.ShowableDialog
import java.lang.ref.SoftReference

class RateUsDialog(var context: Activity) : ShowableDialog {
  private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.h_rate_us_dlg, null) as ViewGroup
  private val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)

  companion object {

    private const val KEY_SHOW_RATE_US_DIALOG = "KEY_SHOW_RATE_US_DLG2"

    // Shown only once, and only after at least five finished images
    fun create(activity: Activity): RateUsDialog? {

      // Returns null once the flag is stored; with 4 finished images the flag stays unset and a
      // later call checks again, while with 5 or more it is saved before the dialog is returned.
      if (AppSetting.KV.getBoolean(KEY_SHOW_RATE_US_DIALOG, false)) {
        return null
      }

      val finishedCount = JigsawCache.finishedImages.size
      if (finishedCount < 5) {
        return null
      }

      // Written before the caller shows anything, so a dialog that is created but never shown is
      // still not offered again.
      AppSetting.KV.putBoolean(KEY_SHOW_RATE_US_DIALOG, true)
      return RateUsDialog(activity)
    }
  }

  fun openReviewDialog(activity: Activity, onReviewFlowComplete: (() -> Unit)? = null, onRequestFailed: (() -> Unit)? = null) {
    val context = SoftReference(activity).get() ?: return

    val manager = ReviewManagerFactory.create(context)
    val request = manager.requestReviewFlow()
    // The Play review API does not report whether the user actually left a review, so the
    // completion callback only means the flow ended.
    request.addOnCompleteListener { task ->
      if (task.isSuccessful) {
        // We got the ReviewInfo object
        val reviewInfo = task.result!!
        val flow = manager.launchReviewFlow(activity, reviewInfo)
        flow.addOnCompleteListener {
          // The review flow has finished
          onReviewFlowComplete?.invoke()
        }
      } else {
        // The request failed
        onRequestFailed?.invoke()
        task.exception?.printStackTrace()
      }
    }
  }

  override fun show() {
    mRootView.findViewById<View>(R.id.cancelButton).setOnClickListener {
      bottomSheetDialog.dismiss()
    }

    // Either outcome of the review request dismisses the sheet, so it stays open only while the
    // request or flow is pending.
    mRootView.findViewById<Button>(R.id.yesButton).setOnClickListener {
      openReviewDialog(activity = context, onReviewFlowComplete = {
        bottomSheetDialog.dismiss()
      }, onRequestFailed = {
        bottomSheetDialog.dismiss()
      })
    }

    bottomSheetDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

    bottomSheetDialog.setContentView(mRootView)
    bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    bottomSheetDialog.show()
  }

  override fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
    bottomSheetDialog.setOnDismissListener(listener)
  }

}
