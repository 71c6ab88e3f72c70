package layout

import com.simple.App

/**
 * Pixel sizes the result screen adjusts its layout by: the status bar height (taken off the header
 * on tablets) and the width / height insets its body and picture are scaled down by (none here).
 */
class LayoutSizes(val statusBarHeight: Int, val widthInset: Int, val heightInset: Int) {
    companion object {
        @JvmStatic
        val sizes: LayoutSizes by lazy {
            val res = App.getInstance()!!.resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            LayoutSizes(if (id > 0) res.getDimensionPixelSize(id) else 0, 0, 0)
        }
    }
}
