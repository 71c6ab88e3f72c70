/*
 * A progress dialog built from layout_progress that the user cannot cancel, so the caller must
 * dismiss it.
 */
package com.ts.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ts.base.R

/**
 * 加载框
 */
class LoadingDialog(context: Context, transparent: Boolean) : Dialog(context, R.style.DialogTransparentCheckNetwork) {
    init {
        val layout = LayoutInflater.from(this.context).inflate(R.layout.layout_progress, null, false)
        val loadProgress = layout.findViewById<View>(R.id.loadProgress)
        // Transparent mode hides the indicator while the dialog itself stays shown.
        loadProgress.alpha = if (transparent) 0.0f else 1.0f
        this.setContentView(layout)
        this.setCancelable(false)
    }
}
