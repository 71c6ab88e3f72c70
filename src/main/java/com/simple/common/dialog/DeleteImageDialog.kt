/*
 * Shows a bottom sheet that previews a jigsaw image's thumbnail and asks whether to delete it. The
 * root view is inflated once, when the object is built. show() loads the thumbnail with Glide,
 * wires the cancel and delete buttons, and opens the sheet fully expanded. Cancel only dismisses
 * the sheet, while delete dismisses it and then passes the clicked view to the caller's listener.
 */
package com.simple.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.scale.AnimationScaleRelativeLayout

class DeleteImageDialog(var context: Activity,var jigsawImage: JigsawImage, private val clickCallback: View.OnClickListener) {
    private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null) as ViewGroup

    fun show() {
        val dialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
        val thumbnail = mRootView.findViewById<ImageView>(R.id.thumbnail)
        val cancel = mRootView.findViewById<AnimationScaleRelativeLayout>(R.id.cancel)
        val delete = mRootView.findViewById<AnimationScaleRelativeLayout>(R.id.delete)

        GlideApp.with(context).load(jigsawImage.thumbnail).into(thumbnail)

        //click event
        cancel.setOnClickListener { dismissDialog(dialog, it) }
        cancel.setScaleValue(0.96f);
        delete.setScaleValue(0.96f);
        // The sheet is dismissed before the callback runs, so the caller's listener acts with the
        // sheet already closing.
        delete.setOnClickListener { dismissAndCallClickCallback(dialog, this, it) }

        dialog.setContentView(mRootView)
        // Setting the expanded state keeps the sheet from stopping at its peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }

    companion object{
        private fun dismissDialog(bottomSheetDialog: BottomSheetDialog, view: View) {
            bottomSheetDialog.dismiss()
        }

        private fun dismissAndCallClickCallback(bottomSheetDialog: BottomSheetDialog,deleteDialog:DeleteImageDialog, view: View) {
            bottomSheetDialog.dismiss()
            deleteDialog.clickCallback.onClick(view)
        }

    }
}
