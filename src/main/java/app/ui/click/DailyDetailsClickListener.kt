/*
 * Click listener that opens the daily details screen from the activity hosting the clicked view.
 */
package app.ui.click

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import com.simple.common.ui.SecondActivity

object DailyDetailsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Resolve the hosting activity, looking through one ContextWrapper
        val activity: Activity? = if (v.context is Activity) {
            v.context as Activity
        } else if ((v.context as ContextWrapper).baseContext is Activity) {
            (v.context as ContextWrapper).baseContext as Activity
        } else {
            null
        }
        // A context that is neither an Activity nor a ContextWrapper throws at the cast, and one
        // whose base is not an Activity leaves null, which throws here.
        SecondActivity.toDailyDetailsActivity(activity!!)
    }
}
