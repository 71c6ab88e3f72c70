package app.dialog

import android.content.DialogInterface

/**
 * Set on each dialog that DialogQueue shows: when it closes, the next queued dialog is shown at
 * once, or the queue is marked idle when it is empty.
 */
object QueueDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        DialogQueue.scheduleShow(0L)
    }
}
