/*
 * Shows a bottom-sheet confirmation with a title, a message and yes/cancel buttons, running the
 * caller's listener only when yes is tapped. Callers go through tryToShow, which drops calls made
 * within one second of the last accepted one, then builds a dialog whose show() fills the inflated
 * layout and wires both buttons.
 */
package com.simple.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.R

class ConfirmDialog(var context: Activity, var title: String, var message: CharSequence, var clickCallback: View.OnClickListener) {
  private val mRootView: ViewGroup

  init {
    mRootView = LayoutInflater.from(context).inflate(R.layout.e_confirmation, null) as ViewGroup
  }

  companion object {

    /**
     * Shared by every call to tryToShow across all instances, so a confirmation from any caller
     * inside the window is dropped; e.g. after one shown at 10000 ms, a call at 10800 ms returns
     * early and one at 11000 ms shows.
     */
    private var lastShowTime: Long = 0

    fun tryToShow(context: Activity, title: String, message: CharSequence, clickCallback: View.OnClickListener) {
      // Ignore repeated calls within one second
      if (System.currentTimeMillis() - lastShowTime < 1000) {
        return
      }
      lastShowTime = System.currentTimeMillis()

      ConfirmDialog(context, title, message, clickCallback).show()
    }
  }

  fun show() {
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
    val titleTextView = mRootView.findViewById<TextView>(R.id.titleTextView)
    val messageTextView = mRootView.findViewById<TextView>(R.id.messageTextView)

    titleTextView.text = title
    messageTextView.text = message

    val yesButton = mRootView.findViewById<Button>(R.id.yesButton)
    val cancelButton = mRootView.findViewById<View>(R.id.cancelButton)

    // Dismisses before invoking the callback, which receives the yes button view.
    yesButton.setOnClickListener { view ->
      dialog.dismiss()
      clickCallback.onClick(view)
    }

    cancelButton.setOnClickListener {
      dialog.dismiss()
    }

    dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

    dialog.setContentView(mRootView)
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    dialog.show()

  }

}
