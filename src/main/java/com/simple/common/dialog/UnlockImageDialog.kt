/*
 * Offers to unlock a jigsaw image for 30 diamonds in an expanded bottom sheet that shows its
 * thumbnail. Callers go through tryToShow, which throttles requests, and then show() wires the
 * cancel and unlock buttons. Unlocking checks the balance, deducts the cost, unlocks the image,
 * dismisses the sheet and forwards the click.
 */
package com.simple.common.dialog

import app.actions.CountToast
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.App
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.user.UserProxy

class UnlockImageDialog(
    var context: Activity,
    var jigsawImage: JigsawImage,
    private var clickCallback: View.OnClickListener
) {

    /**
     * Inflated once per instance, and tryToShow creates a fresh instance for each sheet.
     */
    private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dlg_unlock_image, null) as ViewGroup

    fun show() {
        val dialog = BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme)
        mRootView.findViewById<View>(R.id.toolbarCancel).setOnClickListener { onCancelClick(dialog, it) }
        val imageView = mRootView.findViewById<ImageView>(R.id.imageCover)
        val btnUnlock = mRootView.findViewById<Button>(R.id.dialog_action)
        GlideApp.with(context).load(jigsawImage.thumbnail).into(imageView)
        btnUnlock.setOnClickListener { onUnlockClick(dialog, it) }

        dialog.window!!.attributes.windowAnimations = R.style.BottomUpDialogAnim
        dialog.setContentView(mRootView)
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        dialog.show()
    }

    private fun onUnlockClick(dialog: BottomSheetDialog, view: View?) {
        // With fewer than 30 diamonds nothing is deducted, the sheet stays open and the callback
        // does not run; a balance of exactly 30 passes.
        if (UserProxy.getDiamond() < 30) {
            // Tell the user there are not enough diamonds
            val app = App.Companion.instance
            CountToast.Companion.show(app, app!!.getString(R.string.tip_lack_of_diamond), 1)
            return
        }
        // The cost is taken before tryUnlockIfCan and does not depend on that call.
        UserProxy.incrementDiamond(-30)
        jigsawImage.tryUnlockIfCan()
        dialog.dismiss()
        clickCallback.onClick(view)
    }

    companion object {
        private var lastShowTime: Long = 0

        fun tryToShow(context: Activity, jigsawImage: JigsawImage, clickCallback: View.OnClickListener) {
            val now = System.currentTimeMillis()
            // A call less than 1000 ms after the last shown sheet is ignored: if the last sheet
            // showed at 5000, a call at 5800 is dropped and a call at 6000 shows.
            if (now - lastShowTime < 1000) {
                return
            }
            lastShowTime = System.currentTimeMillis()
            UnlockImageDialog(context, jigsawImage, clickCallback).show()
        }

        fun onCancelClick(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }
    }
}
