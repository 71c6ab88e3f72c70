package app.ui.dialog

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import app.sign.SignDialog
import com.simple.business.game.difficulty.DiffRotateView
import com.simple.business.library.LibraryCategoryDetailsFragment
import com.simple.business.me.MeFragment
import com.simple.business.setting.DebugActivity
import com.simple.business.setting.DemoActivity
import com.simple.common.ads.AdsManager
import com.simple.common.dialog.WatchVideoGetDiamondDialog
import com.simple.common.music.SoundManager

/**
 * Shared click listener; [kind] selects the action performed on [target].
 */
class ClickRouter(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each kind fixes what type target must be, and a mismatch throws ClassCastException at
        // the cast.
        when (kind) {
            0 -> {
                val sheet = target as WatchVideoSheet
                // Resolve the hosting activity, looking through one ContextWrapper
                val activity: Activity? = if (view.context is Activity) {
                    view.context as Activity
                } else if ((view.context as ContextWrapper).baseContext is Activity) {
                    (view.context as ContextWrapper).baseContext as Activity
                } else {
                    null
                }
                // Throws if no Activity is found within one wrapper level. On reward, the listener
                // dismisses this sheet and runs its callback.
                AdsManager.showRewardVideo(activity!!, "rewardVideo", WatchVideoSheet.RewardListener(sheet))
            }
            1 -> (target as DiffRotateView).handleClick()
            4 -> LibraryCategoryDetailsFragment.handleClick(target as LibraryCategoryDetailsFragment)
            5 -> (target as SignDialog).dismiss()
            6 -> {
                val fragment = target as MeFragment
                // requireActivity throws if the fragment is not attached when the click arrives.
                WatchVideoGetDiamondDialog.tryToShow(fragment.requireActivity())
            }
            7 -> {
                val debugActivity = target as DebugActivity
                debugActivity.startActivity(Intent(debugActivity, DemoActivity::class.java))
            }
            8 -> {
                val clickCallback = target as Runnable
                // The sound starts before the callback, so it plays even if the callback closes
                // the screen or throws.
                SoundManager.playSound("sound/click.mp3")
                clickCallback.run()
            }
            // Kinds 2, 3, 9, 10 and the rest (NormalFragment, ResultFragment, ConfirmDialog,
            // ProgressImageDialog, RateUsDialog) are built nowhere: those classes set their own
            // listeners, so there is nothing to route.
            else -> Unit
        }
    }
}
