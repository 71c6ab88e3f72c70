/*
 * Shows short bottom-anchored toasts built from inflated popup layouts, one for a single count and
 * one for up to three reward entries. Both methods follow the same path: inflate a layout with no
 * parent, fill its text views, give it a rounded background, and hand it to a CountToast as its
 * view. The corner radius and the bottom offset are both 100 scaled by screen density. Nothing is
 * kept between calls, and every call inflates a fresh view.
 */
package app.actions

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.simple.App
import com.simple.R
import com.simple.common.model.library.ToolAndCount

object PopupUtils {
    fun showCountToast(count: Int) {
        val vPop =
            LayoutInflater.from(App.instance).inflate(R.layout.layout_popup_symbol_plus, null, false) as ViewGroup
        val tvCount = vPop.findViewById<TextView>(R.id.plus_text)
        // A count of zero or less hides the label, but the toast is still shown with only the
        // background.
        if (count <= 0) {
            tvCount.visibility = View.GONE
        }
        val toast = CountToast(App.instance!!)
        tvCount.text = "x $count"
        val gd = GradientDrawable()
        // The radius is scaled by density and cut to a whole pixel, so a density of 2.75 gives 275
        // px.
        gd.cornerRadius = (100 * App.instance!!.resources.displayMetrics.density).toInt().toFloat()
        gd.setColor(Color.parseColor("#99000000"))
        vPop.background = gd
        toast.view = vPop
        toast.duration = Toast.LENGTH_SHORT
        // The offset uses the same density scaling as the corner radius, so on a density 2.0
        // screen the toast sits 200 px above the bottom edge.
        toast.setGravity(
            Gravity.BOTTOM,
            0,
            (100 * App.instance!!.resources.displayMetrics.density).toInt()
        )
        toast.show()
    }

    /**
     * Only the first three list entries are shown and any further entries are ignored. Slots with
     * no entry are left as the layout defines them.
     */
    fun showRewardPopup(rewardList: List<ToolAndCount>) {
        val vPop =
            LayoutInflater.from(App.instance).inflate(R.layout.layout_popup_multiple_symbols_plus, null, false) as ViewGroup
        val size = 3
        val tvCountArray = arrayOf(
            vPop.findViewById<TextView>(R.id.plus_text_1),
            vPop.findViewById<TextView>(R.id.plus_text_2),
            vPop.findViewById<TextView>(R.id.plus_text_3)
        )
        for (i in 0 until size) {
            if (i < rewardList.size) {
                tvCountArray[i].visibility = View.VISIBLE
                // fillReward writes one entry into its matching slot, so list order decides which
                // text view each reward lands in.
                rewardList[i].fillReward(tvCountArray[i], false)
            }
        }

        val toast = CountToast(App.instance!!)
        val gd = GradientDrawable()
        gd.cornerRadius = (100 * App.instance!!.resources.displayMetrics.density).toInt().toFloat()
        gd.setColor(Color.parseColor("#99000000"))
        vPop.background = gd
        toast.view = vPop
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(
            Gravity.BOTTOM,
            0,
            (100 * App.instance!!.resources.displayMetrics.density).toInt()
        )
        toast.show()
    }

}
