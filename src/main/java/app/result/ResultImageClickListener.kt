package app.result

import android.view.View
import android.widget.Toast
import app.actions.CountToast
import com.simple.App
import com.simple.R
import com.simple.business.game.result.ResultImageView

class ResultImageClickListener(
    val earnedStars: Int,
    val totalStars: Int,
    val resultView: ResultImageView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only while some stars are unlit does a tap show the toast and dismiss the view; with
        // every star lit it stays open.
        if (earnedStars != totalStars) {
            CountToast.makeText(
                App.instance!!, resultView.context.getString(R.string.result_maybe, totalStars), Toast.LENGTH_LONG
            ).show()

            resultView.dismiss()
        }
    }
}
