/*
 * Reward-video listener for a locked image that records the ad time when the reward is granted. It
 * then tries to unlock the image, opens it through ImageLauncher.startEditImage and posts a
 * save-finish event.
 */
package app.jigsaw.launch

import android.app.Activity
import org.greenrobot.eventbus.EventBus
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.simple.common.ads.AdsManager
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.JigsawImage

class UnlockImageAdListener : SimpleAdListener {

    private val image: JigsawImage
    private val activity: Activity

    internal constructor(image: JigsawImage, activity: Activity) {
        this.image = image
        this.activity = activity
    }

    override fun onReward() {
        AdsManager.updateLastInterShowTime()

        // The result is not checked; the image is opened either way.
        image.tryUnlockIfCan()

        ImageLauncher.startEditImage(activity, image)
        // This matches what ActionClickListener kind 0 posts after opening an image.
        EventBus.getDefault().post(JigsawImageSaveFinishEvent(image))
    }
}
