package app.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.simple.business.game.edit.widget.JigsawRecyclerView
import com.simple.common.AppSetting
import com.simple.common.model.jigsaw.JigsawImage

class GuideManager {
    private var boundsView: BoundsGuideView? = null
    private var hintView: HintGuideView? = null
    private var container: ViewGroup? = null

    fun shouldShowPieceGuide(): Boolean {
        // Every guide flag defaults to true, so each guide appears until it is cleared once.
        return AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_DLG", true)
    }

    fun show(rootView: ViewGroup, jigsawImage: JigsawImage) {
        // Each guide is shown once; the overlay is only added while one of them is still pending.
        if (container == null
            && (shouldShowPieceGuide() || AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_BOUNDS_DLG", true)
                    || AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_HINT_DLG", true)
                    || AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_DLG_ROTATE", true))
        ) {
            container = LayoutInflater.from(rootView.context).inflate(2131558500, null, false) as ViewGroup
            rootView.addView(container, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // When every guide flag is cleared, no container exists and nothing runs.
        val overlay = container ?: return
        val view = rootView.findViewById<View>(2131362423)
        val dismissCallback = Runnable { showRotateGuide(this, jigsawImage, rootView) }

        // An already-seen piece guide runs the next step immediately instead of showing.
        if (!shouldShowPieceGuide()) {
            dismissCallback.run()
        } else {
            // The flag is cleared before showing, so the guide does not come back even if this one
            // is interrupted.
            AppSetting.KV.putBoolean("KEY_SHOW_GUIDE_DLG", false)
            val recycler = view as JigsawRecyclerView
            PieceGuideView(overlay.context).show(overlay, recycler, dismissCallback)
        }
    }

    /**
     * The next show() inflates a fresh container while any flag is still set.
     */
    fun clear() {
        container?.removeAllViews()
        container = null
        hintView = null
        boundsView = null
    }

    /**
     * Nulling the reference makes repeat calls do nothing.
     */
    fun dismissBoundsGuide() {
        boundsView?.dismiss()
        boundsView = null
    }

    fun dismissHintGuide() {
        hintView?.dismiss()
        hintView = null
    }

    companion object {
        @JvmStatic
        var instance: GuideManager? = null

        @JvmStatic
        fun showBoundsGuide(manager: GuideManager, rootView: ViewGroup) {
            val overlay = manager.container ?: return
            val anchor = rootView.findViewById<View>(2131362124)
            val dismissCallback = Runnable { showHintGuide(manager, rootView) }

            if (!AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_BOUNDS_DLG", true)) {
                dismissCallback.run()
            } else {
                AppSetting.KV.putBoolean("KEY_SHOW_GUIDE_BOUNDS_DLG", false)
                val boundsView = BoundsGuideView(overlay.context)
                manager.boundsView = boundsView
                boundsView.show(overlay, anchor, dismissCallback)
            }
        }

        @JvmStatic
        fun showHintGuide(manager: GuideManager, rootView: ViewGroup) {
            val overlay = manager.container ?: return
            val anchor = rootView.findViewById<View>(2131362191)
            val dismissCallback = HintDismissCallback

            // When the flag is already cleared, no callback runs and the sequence stops here.
            if (AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_HINT_DLG", true)) {
                AppSetting.KV.putBoolean("KEY_SHOW_GUIDE_HINT_DLG", false)
                val hintView = HintGuideView(overlay.context)
                manager.hintView = hintView
                hintView.show(overlay, anchor, dismissCallback)
            }
        }

        @JvmStatic
        fun showRotateGuide(manager: GuideManager, jigsawImage: JigsawImage, rootView: ViewGroup) {
            val overlay = manager.container ?: return
            val dismissCallback = Runnable { showBoundsGuide(manager, rootView) }

            // An image without rotation skips the guide but leaves its flag set, so a later
            // rotatable image still gets it.
            if (!jigsawImage.enableRotate || !AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_DLG_ROTATE", true)) {
                dismissCallback.run()
            } else {
                AppSetting.KV.putBoolean("KEY_SHOW_GUIDE_DLG_ROTATE", false)
                RotateGuideView(overlay.context).show(overlay, overlay, dismissCallback)
            }
        }
    }
}
