/*
 * A base dialog that fills the screen in sticky immersive mode. Unless needShowAnim is false, it
 * scales its window in with a short bounce when shown and hands the close to
 * DialogHelper.animateWindowClose. show returns early when the owning activity is finishing or
 * destroyed. It sets the window layout and flags before super.show and starts the bounce after it.
 * Subclasses size their content with resetDialogWidth, which takes a dp margin off each side of
 * the screen width.
 */
package com.ts.base.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ts.base.R
import app.json.DialogHelper

open class AnimatedDialog : Dialog {
    /**
     * Set while a close animation is pending; only dismiss reads and writes it.
     */
    protected var isDismissing: Boolean = false
    /**
     * Controls both the show bounce and the animated close; it is fixed at construction.
     */
    protected var needShowAnim: Boolean = true

    /**
     * Constructor chain: no flag means animated, and no style means R.style.DialogTheme.
     */
    constructor(context: Context?) : this(context, true)

    constructor(context: Context?, showAnim: Boolean) : this(
        context,
        showAnim,
        R.style.DialogTheme
    )

    constructor(context: Context?, needShowAnim: Boolean, style: Int) : super(context!!, style) {
        this.needShowAnim = needShowAnim
    }

    override fun dismiss() {
        if (this.needShowAnim) {
            // Further dismiss calls made while the close animation runs return here, so
            // super.dismiss runs once per animation; the flag clears once the dialog is gone.
            if (this.isDismissing) {
                return
            }
            this.isDismissing = true
            DialogHelper.animateWindowClose(this.getWindow(), Runnable {
                super@AnimatedDialog.dismiss()
                isDismissing = false
            })
        } else {
            // Without animation the dismiss is immediate and isDismissing is never touched.
            super.dismiss()
        }
    }

    /**
     * Default sizing gives flContentMain the screen width minus 20 dp on each side; subclasses can
     * override this to pick another view or margin.
     */
    protected open fun resetDialogWidth(): Int {
        val contentView = findViewById<View>(R.id.flContentMain)
        val SCREEN_EDGE_SPACE = 20
        return this.resetDialogWidth(SCREEN_EDGE_SPACE, contentView)
    }

    override fun show() {
        var context: Context? = this.getContext()
        if (context is ContextThemeWrapper) {
            context = context.baseContext
        }
        // For a finishing or destroyed activity nothing is shown, so show can return with the
        // dialog still hidden.
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                return
            }
        }

        // Layout, flags and cutout mode are set before super.show so the window first appears full
        // screen, on Android 9 and later also across the notch area.
        val window = this.getWindow()!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val decor = window.decorView
        decor.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }

        super.show()
        if (this.needShowAnim) {
            val window = this.window ?: return
            val decorView = window.decorView
            // Each axis goes 0.95 → 1.02 → 1.00; setDuration applies to every child animator, so
            // each step lasts 150 ms.
            val showAnim = AnimatorSet()
            showAnim.playSequentially(
                *arrayOf<Animator>(
                    ObjectAnimator.ofFloat(decorView, "scaleX", 0.95f, 1.02f),
                    ObjectAnimator.ofFloat(decorView, "scaleX", 1.02f, 1.00f)
                )
            )
            showAnim.playSequentially(
                *arrayOf<Animator>(
                    ObjectAnimator.ofFloat(decorView, "scaleY", 0.95f, 1.02f),
                    ObjectAnimator.ofFloat(decorView, "scaleY", 1.02f, 1.00f)
                )
            )
            showAnim.setDuration(150).start()
        }
    }

    protected fun resetDialogWidth(screenEdgeSpace: Int, vContent: View): Int {
        // Screen width in pixels, 0 when there is no context
        val context: Context? = this.getContext()
        val screenWidth = if (context == null) {
            0
        } else {
            val metrics = DisplayMetrics()
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Without a default display the fresh DisplayMetrics keeps widthPixels at 0.
            if (manager.defaultDisplay != null) {
                manager.defaultDisplay.getMetrics(metrics)
            }
            metrics.widthPixels
        }
        // Edge space is in dp and applied on both sides, e.g. 1080 px wide at density 3.0 with 20
        // dp gives 1080 - 120 = 960 px.
        val width = screenWidth - (2 * screenEdgeSpace * this.getContext().resources.displayMetrics.density).toInt()
        val lp = vContent.layoutParams
        lp.width = width
        vContent.layoutParams = lp
        return lp.width
    }
}
