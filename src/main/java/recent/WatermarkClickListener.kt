package recent

import android.view.View
import app.actions.CountToast
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.result.ResultFragment
import com.simple.common.ads.AdsManager
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import org.greenrobot.eventbus.EventBus

/**
 * Watermark label of the result screen: a rewarded video removes the watermark from the picture
 * and hides the label; without a loaded video a toast says so.
 */
class WatermarkClickListener(private val fragment: ResultFragment, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val image = ResultFragment.getJigsawImage(fragment) ?: return
        val activity = fragment.activity ?: return
        if (AdsManager.isLoaded("rewardVideo")) {
            AdsManager.showRewardVideo(activity, "rewardVideo", object : SimpleAdListener() {
                override fun onReward() {
                    view.visibility = View.GONE
                    image.markRemovedWatermark()
                    EventBus.getDefault().post(JigsawImageSaveFinishEvent(image))
                }
            })
        } else {
            val app = App.getInstance()!!
            CountToast.showTips(app, app.getString(R.string.no_ad), 0)
        }
    }
}
