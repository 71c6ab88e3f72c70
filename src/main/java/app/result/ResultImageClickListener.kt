package app.result

import android.view.View
import app.actions.CountToast
import com.simple.App
import com.simple.R
import com.simple.business.game.result.ResultImageView

class ResultImageClickListener(
    val currentValue: Int,
    val selectedValue: Int,
    val resultView: ResultImageView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only a selection that differs from the current value shows the toast and dismisses the
        // view; a match leaves it open.
        if (currentValue != selectedValue) {
            CountToast.makeText(
                App.instance!!, resultView.context.getString(R.string.result_maybe, selectedValue), 1
            ).show()

            resultView.dismiss()
        }
    }
}
