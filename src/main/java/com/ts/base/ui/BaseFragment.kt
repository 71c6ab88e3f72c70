/*
 * A base fragment with a visibility hook, helpers that pop the back stack or finish the host, and
 * a tablet margin tweak.
 */
package com.ts.base.ui

import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.Fragment
import app.json.DeviceInfo

open class BaseFragment : Fragment() {

    /**
     * This is final, so subclasses react through onUserVisible, which runs on every call that sets
     * the hint to true.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (this.userVisibleHint) {
            onUserVisible()
        }
    }

    protected open fun onUserVisible() {
        //空实现
    }

    // The fragment is the only one its SecondActivity hosts, so leaving it closes the activity.
    fun finishSafely() {
        activity?.takeIf { !it.isFinishing }?.finish()
    }

    fun pop() {
        if (!parentFragmentManager.popBackStackImmediate()) finishSafely()
    }

    fun adjustTopMargin(view: View) {
        val context = view.context
        if (DeviceInfo.isTablet(context)) {
            val layoutParams = view.layoutParams
            val marginParams = layoutParams as ViewGroup.MarginLayoutParams
            // Each call halves the current margin again with integer division, e.g. 25 → 12 → 6;
            // the params must be MarginLayoutParams.
            marginParams.topMargin /= 2
            view.layoutParams = layoutParams
        }
    }
}
