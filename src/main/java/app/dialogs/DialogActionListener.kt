package app.dialogs

import android.view.View
import app.sign.SignDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.common.model.library.SignItem

/**
 * The casts depend on kind: 0 expects a BottomSheetDialog and a SplitGroupDialog, any other kind a
 * SignItem and a SignDialog.
 */
class DialogActionListener(private val first: Any, private val second: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> SplitGroupDialog.dismissAndConfirm(first as BottomSheetDialog, second as SplitGroupDialog)
            else -> SignDialog.handleRewardSign(first as SignItem?, second as SignDialog)
        }
    }
}
