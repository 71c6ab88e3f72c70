/*
 * Minimal contract for something that can be shown and reports its dismissal.
 */
package com.ts.base.dialog

import android.content.DialogInterface

interface ShowableDialog {
    fun show()
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) //弹窗关闭监听
}
