/*
 * Handles a tap on a remove-ads control. It plays the click sound and finds the hosting Activity
 * from the view's context, either directly or through one ContextWrapper base. It then shows a
 * thank-you toast and starts the lifetime remove-ads purchase with PurchaseCallbacks. The toast
 * appears before the purchase flow begins.
 */
package app.purchase

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.widget.Toast
import app.actions.CountToast
import app.guide.PurchaseCallbacks
import com.simple.App
import com.simple.R
import com.simple.common.music.SoundManager
import com.simple.common.purchase.JigsawPurchase

object RemoveAdsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        SoundManager.playSound("sound/click.mp3")
        var activity: Activity? = null
        val c = v.context
        if (c is Activity) {
            activity = c
        } else {
            // The cast throws ClassCastException if the context is neither an Activity nor a
            // ContextWrapper, and only one level of base context is checked.
            val cw = c as ContextWrapper
            val baseContext = cw.baseContext
            if (baseContext is Activity) {
                activity = baseContext
            }
        }
        // This throws NullPointerException when no Activity was found, so the toast and the
        // purchase never run in that case.
        activity!!
        CountToast.make(
            App.instance,
            App.instance!!.getString(R.string.thank_you_buying),
            Toast.LENGTH_SHORT
        ).show()
        JigsawPurchase.buyLifeTimeRemoveAds(activity, PurchaseCallbacks)
    }
}
