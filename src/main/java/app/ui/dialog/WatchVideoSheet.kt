/*
 * Bottom sheet offering a reward video. The constructor inflates the layout and creates the
 * dialog. show wires the close and video buttons, sets the window animation, expands the sheet and
 * shows it. The video button goes through ClickRouter kind 0, which plays a reward video whose
 * RewardListener dismisses the sheet and runs callback.
 */
package app.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.common.ads.AdsManager
import com.simple.common.widget.WatchVideoButton

class WatchVideoSheet {

    private var activity: Activity
    private val content: ViewGroup
    private val dialog: BottomSheetDialog
    /**
     * Read by RewardListener after a reward; when null, the sheet only closes.
     */
    var callback: Runnable? = null
        private set

    constructor(activity: Activity, callback: Runnable?) {
        this.activity = activity
        this.content = LayoutInflater.from(activity).inflate(2131558472, null) as ViewGroup
        this.dialog = BottomSheetDialog(activity, 2131951924)
        this.callback = callback
    }

    fun show() {
        // Listeners are attached in show, not in the constructor, so the buttons do nothing until
        // show runs.
        content.findViewById<View>(2131362048).setOnClickListener { dismissSheet(this) }

        content.findViewById<WatchVideoButton>(2131361848).setOnClickListener(ClickRouter(this, 0))
        dialog.window!!.attributes.windowAnimations = 2131951925
        dialog.setContentView(content)
        // Expanded shows the whole sheet at once rather than its peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }

    /**
     * Closes the sheet and runs the callback once the reward video has been watched.
     */
    class RewardListener internal constructor(private val sheet: WatchVideoSheet) : SimpleAdListener() {
        override fun onReward() {
            AdsManager.updateLastInterShowTime()
            // The sheet is dismissed before the callback runs.
            sheet.dialog.dismiss()
            sheet.callback?.run()
        }
    }

    companion object {
        @JvmStatic
        fun dismissSheet(watchVideoSheet: WatchVideoSheet) {
            watchVideoSheet.dialog.dismiss()
        }
    }
}
