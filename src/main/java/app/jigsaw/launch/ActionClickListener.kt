/*
 * Routes a click to one of three actions chosen by kind, with first and second holding the objects
 * that action needs. Kind 0 opens a JigsawImage through ImageLauncher from an Activity and posts a
 * save-finish event. Kind 1 forwards the click to a wrapped listener. Any other kind dismisses a
 * bottom sheet and runs a confirm dialog's callback.
 */
package app.jigsaw.launch

import android.app.Activity
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.business.main.tab.BottomBarItemView
import com.simple.common.dialog.ConfirmDialog
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.JigsawImage

class ActionClickListener : View.OnClickListener {

    /**
     * These are untyped slots whose expected types depend on kind; a mismatch throws
     * ClassCastException in onClick.
     */
    val first: Any?
    val second: Any?
    val kind: Int

    constructor(first: Any?, second: Any?, kind: Int) {
        this.first = first
        this.second = second
        this.kind = kind
    }

    override fun onClick(v: View) {
        when(kind) {
            0 -> {
                val activity = first as Activity
                val jigsawImage = second as JigsawImage

                // ImageLauncher.tryOpenImage builds this kind with the image's Activity when the
                // unlock dialog is shown.
                ImageLauncher.startEditImage(activity, jigsawImage)
                EventBus.getDefault().post(JigsawImageSaveFinishEvent(jigsawImage))
            }
            1 -> {
                val onClickListener = first as View.OnClickListener?
                val view = second as BottomBarItemView

                // The BottomBarItemView in second is passed, not the clicked view v; a null
                // listener throws here.
                onClickListener!!.onClick(view)
            }
            else -> {
                val bottomSheetDialog = first as BottomSheetDialog
                val confirmDialog = second as ConfirmDialog

                // The confirm dialog's yes action: close the sheet, then run its callback.
                bottomSheetDialog.dismiss()
                confirmDialog.clickCallback.onClick(v)
            }
        }
    }
}
