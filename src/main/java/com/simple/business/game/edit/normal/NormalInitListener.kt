/*
 * Handles the edit manager's ready callback for the normal puzzle screen. On failure it closes the
 * host activity. On success it binds the views, logs an analytics event and posts an init-complete
 * event carrying a start runnable for the fragment. An exception thrown during that setup also
 * closes the activity and shows a short unknown-error toast.
 */
package com.simple.business.game.edit.normal

import android.widget.Toast
import app.actions.CountToast
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.EditImageManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.event.EditImageInitComplete
import app.edit.actions.FragmentStartRunnable
import org.greenrobot.eventbus.EventBus

class NormalInitListener(
    private val fragment: NormalFragment,
    private val normalFragment: NormalFragment
) : EditImageManager.ReadyCallback {
    override fun onReady(success: Boolean) {
        // The guard checks fragment, but every action below goes through normalFragment, and
        // nothing runs once fragment is detached or has no activity.
        if (!fragment.isDetached && fragment.activity != null) {
            if (!success) {
                try {
                    normalFragment.requireActivity().finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    NormalFragment.bindViews(normalFragment)
                    FirebaseAnalyze.sendEvent("jigsaw_init_finish")
                    // post the init-complete event on the event bus
                    EventBus.getDefault().post(EditImageInitComplete(FragmentStartRunnable(normalFragment, 1)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The safe call skips finishing when the fragment has no activity left, while
                    // the toast still shows because it uses the application context.
                    normalFragment.activity?.finish()
                    val app = App.getInstance()!!
                    CountToast.show(app, app.getString(R.string.error_unknown), Toast.LENGTH_SHORT)
                }
            }
        }
    }
}
