package app.ui.dialog

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import app.sign.SignDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.simple.business.game.difficulty.DiffRotateView
import com.simple.business.game.edit.normal.NormalFragment
import com.simple.business.game.edit.result.ResultFragment
import com.simple.business.library.LibraryCategoryDetailsFragment
import com.simple.business.me.MeFragment
import com.simple.business.setting.DebugActivity
import com.simple.business.setting.DemoActivity
import com.simple.common.ads.AdsManager
import com.simple.common.dialog.ConfirmDialog
import com.simple.common.dialog.ProgressImageDialog
import com.simple.common.dialog.RateUsDialog
import com.simple.common.dialog.WatchVideoGetDiamondDialog
import com.simple.common.music.SoundManager

/**
 * Shared click listener; [kind] selects the action performed on [target].
 */
class ClickRouter(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each kind fixes what type target must be, and a mismatch throws ClassCastException at
        // the cast. Any kind outside 0 to 10, including negatives, falls through to RateUsDialog.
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
            2 -> NormalFragment.handleClick(target as NormalFragment, view)
            3 -> ResultFragment.handleClick(target as ResultFragment)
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
            9 -> ConfirmDialog.handleDialogClick(target as BottomSheetDialog, view)
            10 -> ProgressImageDialog.handleClick(target as ProgressImageDialog, view)
            else -> RateUsDialog.handleClick(target as RateUsDialog, view)
        }
    }
}
