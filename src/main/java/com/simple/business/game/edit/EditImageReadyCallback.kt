/*
 * Ends the load chain started by EditImageActivity. Whatever the result, it enables the back-key
 * exit; on success it shows NormalFragment with the activity's original image JSON, and on failure
 * it closes the activity.
 */
package com.simple.business.game.edit

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.simple.R
import com.simple.business.game.edit.EditImageManager.ReadyCallback
import com.simple.business.game.edit.normal.NormalFragment

class EditImageReadyCallback(private val activity: EditImageActivity) : ReadyCallback {
    override fun onReady(ok: Boolean) {
        // Without this check, a late result would run a fragment transaction on an activity that
        // is already gone.
        if (activity.isFinishing || activity.isDestroyed) return
        EditImageActivity.allowExit(activity)
        if (ok) {
            // 交换fragment
            val json = activity.intent.getStringExtra("param_jigsaw_image")!!
            val fragment: Fragment = NormalFragment()
            val bundle = Bundle()
            bundle.putString("param_jigsaw_image", json)
            fragment.arguments = bundle
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, fragment)
            transaction.commitAllowingStateLoss()
        } else {
            activity.finish()
        }
    }
}
