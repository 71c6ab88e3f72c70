/*
 * Keeps at most one shared loading dialog and plays a scale-and-fade close animation on a window.
 * show creates the dialog only when none is held. Both a user cancel and dismiss clear the held
 * reference, so the next show can create a new one.
 */
package app.json

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.view.Window
import com.ts.base.dialog.LoadingDialog

object DialogHelper {
    private var dialog: LoadingDialog? = null
    /**
     * Clearing the field before forwarding lets a later show open a fresh dialog after a cancel.
     */
    fun onDialogCancel(listener: DialogInterface.OnCancelListener?, dialog: DialogInterface) {
        DialogHelper.dialog = null
        listener?.onCancel(dialog)
    }

    fun show(activity: Activity?, isCancelable: Boolean) {
        try {

            // 如果已存在弹窗或者Activity已停用
            if (dialog != null || activity == null || activity.isDestroyed) {
                return
            }

            // 显示弹窗
            dialog = LoadingDialog(activity, isCancelable)
            dialog!!.setOnCancelListener { dialog -> onDialogCancel(null, dialog) }
            dialog!!.show()
        } catch (e: Exception) {
            // 不处理
            e.printStackTrace()
        }
    }

    fun animateWindowClose(wd: Window?, runnable: Runnable) {
        if (wd == null) {
            return
        }
        val view = wd.decorView

        // 动画序列
        val objectAnimatorXClose = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.02f)
        val objectAnimatorXClose2 = ObjectAnimator.ofFloat(view, "scaleX", 1.02f, 0.7f)
        val objectAnimatorYClose = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.02f)
        val objectAnimatorYClose2 = ObjectAnimator.ofFloat(view, "scaleY", 1.02f, 0.7f)
        val objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 1.0f)
        val objectAnimatorAlpha2 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
        val animatorSetClose = AnimatorSet()
        // Each playSequentially call builds its own chain, so the scaleX, scaleY and alpha chains
        // run in parallel. The 180 ms duration applies to every child animation. This gives 180 ms
        // of swelling to 1.02 at full opacity, then 180 ms of shrinking to 0.7 while fading to 0.
        animatorSetClose.playSequentially(objectAnimatorXClose, objectAnimatorXClose2)
        animatorSetClose.playSequentially(objectAnimatorYClose, objectAnimatorYClose2)
        animatorSetClose.playSequentially(objectAnimatorAlpha, objectAnimatorAlpha2)
        animatorSetClose.duration = 180
        animatorSetClose.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // runnable runs only after all chains finish, by which point the window is fully
                // transparent.
                runnable.run()
            }
        })
        animatorSetClose.start()
    }

    fun dismiss() {
        try {
            // With no dialog held this call throws, and the exception is only logged. The field is
            // cleared in every case.
            dialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog = null
    }
}
