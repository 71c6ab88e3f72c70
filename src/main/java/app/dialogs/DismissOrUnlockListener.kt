/*
 * Routes a click by kind: 0 simply dismisses the bottom sheet, and any other kind hands the sheet
 * and the clicked view to UnlockImageDialog.onCancelClick.
 */
package app.dialogs

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.common.dialog.UnlockImageDialog

class DismissOrUnlockListener(private val bottomSheetDialog: BottomSheetDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> bottomSheetDialog.dismiss()
            else -> UnlockImageDialog.onCancelClick(bottomSheetDialog, view)
        }
    }
}
