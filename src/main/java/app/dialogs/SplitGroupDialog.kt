/*
 * Builds a bottom sheet where the user picks the group used to split a jigsaw image, with the
 * image thumbnail loaded into a preview by Glide. show() wires the close button and a dismiss
 * listener. Only when a group is already selected does it also wire a confirm button that leads to
 * a reset confirmation. Picking a group in the preview changes the group number and closes the
 * sheet, unless that group is already complete. On the first showing ever, a guide blinks the
 * preview's first cell until onDismissed clears hintShown.
 */
package app.dialogs

import com.simple.R
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.json.MainThreadRunner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.edit.widget.SplitGroupPreviewView
import com.simple.common.AppSetting
import com.simple.common.dialog.ConfirmDialog
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.scale.AnimationScaleTextView

/***
 *  切割操作弹窗
 */
class SplitGroupDialog(private var activity: Activity, val image: JigsawImage) {

	companion object {

		private fun onSplitPreviewShown(
			view: SplitGroupPreviewView,
			dialog: SplitGroupDialog,
			bottomSheetDialog: BottomSheetDialog
		) {
			view.bindJigsawImage(dialog.image, SplitSelectListener(dialog, bottomSheetDialog), EditImageManager.currentGroupNum)
			// The stored flag defaults to true and is written false at once, so the guide runs
			// only on the first showing.
			if (AppSetting.KV.getBoolean("KEY_SPLIT_GROUP_GUID", true)) {
				dialog.hintShown = true
				AppSetting.KV.putBoolean("KEY_SPLIT_GROUP_GUID", false)
				view.setFirstCellActive(true)
				MainThreadRunner.postDelayed(
					{ onPreviewHidden(view, dialog) },
					450
				)
			}
		}

		/**
		 * Blink cycle: the cell is off for 900 ms, then on for 450 ms, repeating while hintShown
		 * is true. If hintShown turns false during the 900 ms wait, the pending step still runs
		 * once and the cycle stops with the cell off.
		 */
		private fun onPreviewHidden(view: SplitGroupPreviewView, dialog: SplitGroupDialog) {
			view.setFirstCellActive(false)
			if (dialog.hintShown) {
				// Repeat the guide highlight while the hint is active
				MainThreadRunner.postDelayed({
					view.setFirstCellActive(true)
					MainThreadRunner.postDelayed({ onPreviewHidden(view, dialog) }, 450)
				}, 900)
			}
		}

		@JvmStatic
		fun dismissAndConfirm(bottomSheetDialog: BottomSheetDialog, dialog: SplitGroupDialog) {
			bottomSheetDialog.dismiss()
			ConfirmDialog.tryToShow(
				dialog.activity,
				dialog.activity.getString(R.string.tip),
				dialog.activity.getString(R.string.split_group_confirm_tip),
				ResetSplitGroupListener.INSTANCE
			)
		}

		@JvmStatic
		fun onDismissed(dialog: SplitGroupDialog, dismissCallback: Runnable) {
			dialog.hintShown = false
			dismissCallback.run()
		}
	}

	private var hintShown = false

	/**
	 * Inflated once per instance, so each call to show() re-wires the same views.
	 */
	private val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_group_split_settings, null) as ViewGroup

	fun show(onDismiss: Runnable) {
		val bottomSheetDialog = BottomSheetDialog(activity, R.style.BottomSheetTheme)
		contentView.findViewById<View>(R.id.iv_close).setOnClickListener(DismissOrUnlockListener(bottomSheetDialog, 0))
		bottomSheetDialog.setOnDismissListener(DismissListener(this, onDismiss))

		val drawableMaskView = contentView.findViewById<View>(R.id.v_drawable_mask)
		val previewView = contentView.findViewById<SplitGroupPreviewView>(R.id.preview_view)
		GlideApp.with(activity).load(image.thumbnail).into(previewView)
		// Posted so the binding runs later on the view's message queue rather than during this
		// setup.
		previewView.post { onSplitPreviewShown(previewView, this, bottomSheetDialog) }

		val confirmButton = contentView.findViewById<AnimationScaleTextView>(R.id.tv_apply)
		if (EditImageManager.isGroupSelected) {
			confirmButton.setScaleValue(0.96f)
			confirmButton.setOnClickListener(DialogActionListener(bottomSheetDialog, this, 0))
			drawableMaskView.visibility = View.GONE
		} else {
			confirmButton.visibility = View.GONE
		}
		val dialogWindow = bottomSheetDialog.window!!
		dialogWindow.attributes.windowAnimations = R.style.BottomSheetAnim
		bottomSheetDialog.setContentView(contentView)
		// The sheet opens fully expanded instead of at its peek height.
		bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
		bottomSheetDialog.show()
	}

	class SplitSelectListener(
		private val dialog: SplitGroupDialog,
		private val bottomSheetDialog: BottomSheetDialog
	) :
		SplitGroupPreviewView.OnGroupSelectedListener {
		override fun onGroupSelected(groupNum: Int) {
			// A complete group cannot be chosen: the tap is ignored and the sheet stays open.
			if (EditImageManager.isGroupComplete(dialog.image, groupNum)) {
				return
			}
			EditImageManager.changeGroupNum(dialog.image, groupNum)
			bottomSheetDialog.dismiss()
		}
	}
}
