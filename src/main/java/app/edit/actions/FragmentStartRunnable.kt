/*
 * Plays the edit screen's opening step for a NormalFragment. Type 0 only toggles the edge tool.
 * Any other type slides both tool bars into place, fades the image view in after a delay and sets
 * canFinish. When the top bar arrives, a shared GuideManager is created on first use and shown, so
 * rootView and jigsawImage must be non-null by then.
 */
package app.edit.actions

import android.view.ViewGroup
import app.guide.GuideManager
import com.simple.R
import com.simple.business.game.edit.normal.NormalFragment

/**
 * 打开时候的动画
 */
class FragmentStartRunnable(private val fragment: NormalFragment, private val type: Int) :
    Runnable {
    override fun run() {
        when (type) {
            0 -> {
                fragment.toggleEdgeTool()
            }
            else -> {
                val mRootView = fragment.rootView!!
                val topTools: ViewGroup = mRootView.findViewById(R.id.top_tool_cint)
                val bottomTools: ViewGroup = mRootView.findViewById(R.id.bottom_tool_cint)

                // The top bar starts one full height above its resting place and slides back to 0;
                // a bar 120 px tall begins at -120.
                topTools.translationY = -topTools.height.toFloat()
                topTools.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(300L)
                        .withEndAction {
                            // The first-time guides start once the top bar is in place.
                            if (GuideManager.instance == null) {
                                GuideManager.instance = GuideManager()
                            }
                            GuideManager.instance!!.show(fragment.rootView!!, fragment.jigsawImage!!)
                        }
                        .start()

                // The bottom bar mirrors the top one: it starts its own height below and rises to
                // 0 over the same 300 ms.
                bottomTools.translationY = bottomTools.height.toFloat()
                bottomTools.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(300L)
                        .start()

                fragment.imageView?.apply {
                    animate()?.setStartDelay(200)?.alpha(1f)?.setDuration(700L)?.start()
                }

                fragment.canFinish = true
            }
        }
    }
}
