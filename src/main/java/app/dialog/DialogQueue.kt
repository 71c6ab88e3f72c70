package app.dialog

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import app.json.MainThreadRunner
import app.overlay.OverlayView
import app.quests.QuestsManager
import com.simple.business.main.MainActivity
import com.ts.base.dialog.ShowableDialog
import java.lang.ref.SoftReference

/**
 * Shows queued dialogs one at a time, then, if enabled, the quest banner once the queue is empty.
 */
object DialogQueue {
    private val dialogQueue = ArrayList<ShowableDialog>()
    /**
     * A SoftReference keeps the queue from holding the activity alive.
     */
    private var mainActivityRef: SoftReference<MainActivity>? = null
    private var shouldShowOverlay = false
    private var isShowingDialog = false

    fun enqueue(dialog: ShowableDialog?) {
        dialog?.let { dialogQueue.add(it) }
    }

    fun enableAutoShowOverlay() {
        shouldShowOverlay = true
    }

    fun setActivity(activity: MainActivity) {
        mainActivityRef = SoftReference(activity)
    }

    fun scheduleShow(delayMillis: Long) {
        if (dialogQueue.isEmpty()) {
            isShowingDialog = false
            // Once the queue is drained, slide in the quest progress banner if requested.
            if (shouldShowOverlay) {
                // setActivity must have been called and the activity must still be reachable;
                // otherwise this throws.
                val context = mainActivityRef!!.get()!!;
                val quest = QuestsManager.editImageQuest
                // The banner is skipped when there is no quest, no progress yet, or the count has
                // been passed. The flag is cleared, so it is not retried.
                if (quest == null || quest.curCount == 0 || quest.curCount > quest.count) {
                    shouldShowOverlay = false
                    return
                }
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
                val params = WindowManager.LayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                params.format = PixelFormat.RGBA_8888;
                params.gravity = Gravity.TOP or Gravity.LEFT;
                // Starts off screen at the same -800 offset that show() animates from.
                params.y = -800
                val overlay = OverlayView(context);
                windowManager.addView(overlay, params);
                MainThreadRunner.postDelayed(Runnable { OverlayView.show(overlay, windowManager, params) }, 300)
                shouldShowOverlay = false
            }
            return
        }
        // A zero delay always posts. Other delays are skipped while a dialog is showing or about to
        // show, so two resumes in a row do not open two dialogs at once.
        if (delayMillis == 0L || !isShowingDialog) {
            isShowingDialog = true
            MainThreadRunner.postDelayed(Runnable { showNext() }, delayMillis)
        }
    }

    private fun showNext() {
        if (!dialogQueue.isEmpty()) {
            // The head is removed before it is shown, so a dialog is never shown twice.
            val dialog = dialogQueue.removeAt(0)
            dialog.setOnDismissListener(QueueDismissListener)
            dialog.show()
            isShowingDialog = true
        }
    }
}
