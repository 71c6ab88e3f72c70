package app.dialogs

import android.content.DialogInterface

/**
 * Dismiss listener of the split-group sheet: hands the dialog and the caller's callback to
 * SplitGroupDialog.onDismissed.
 */
class DismissListener(private val dialog: SplitGroupDialog, private val dismissCallback: Runnable) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        SplitGroupDialog.onDismissed(dialog, dismissCallback)
    }
}
