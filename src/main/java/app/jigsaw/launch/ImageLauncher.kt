/*
 * Decides how a JigsawImage is opened and starts the matching screen, passing the image as JSON
 * under the param_jigsaw_image extra with fade transitions. tryOpenImage chooses by progress and
 * lock state. Images with progress open in the editor, or show a progress dialog if finished or
 * forced. Locked ones go through a reward video or an unlock dialog, and the rest go to
 * startEditImage. startEditImage sends difficulty 666 to the difficulty screen and everything else
 * to openEditImage.
 */
package app.jigsaw.launch

import android.app.Activity
import android.content.Intent
import app.json.JsonUtils
import com.simple.business.game.difficulty.DifficultyActivity
import com.simple.business.game.edit.EditImageActivity
import com.simple.common.ads.AdsManager
import com.simple.common.dialog.ProgressImageDialog
import com.simple.common.dialog.UnlockImageDialog
import com.simple.common.model.jigsaw.JigsawImage

/**
 * 拼图图片启动相关的Helper
 */
object ImageLauncher {

    /**
     * 尝试打开图片
     * @return 是否可以打开
     */
    fun tryOpenImage(
        activity: Activity,
        jigsawImage: JigsawImage,
        isFromCategoryFrame: Boolean = false,
        forceShowProgress: Boolean = false,
        // Some callers pass a fifth number (the flags of the defaulted arguments); it is not used.
        requestCode: Int = 0
    ): Boolean {
        // Progress outranks lock state: floatPercent 0.4 with isFinished false calls openEditImage
        // directly, skipping the difficulty screen, and returns true.
        if (jigsawImage.floatPercent > 0) {
            //有进度
            if (forceShowProgress || jigsawImage.isFinished) {
                // Showing the dialog does not open the image, so this path falls through to return
                // false.
                ProgressImageDialog.tryToShow(activity, jigsawImage)
            } else {
                openEditImage(activity, jigsawImage)
                return true
            }
        } else if (!isFromCategoryFrame && jigsawImage.isNeedUnlock) {
            // Images from the category frame skip this lock check. If a reward video is loaded,
            // its listener unlocks and opens the image on reward. Otherwise the unlock dialog gets
            // a kind-0 ActionClickListener that opens it.
            if (AdsManager.isLoaded("rewardVideo"))
                AdsManager.showRewardVideo(activity, "rewardVideo",UnlockImageAdListener(jigsawImage, activity))
            else UnlockImageDialog.tryToShow(activity, jigsawImage, ActionClickListener(activity, jigsawImage, 0))
            return false
        } else {
            //打开编辑界面
            startEditImage(activity, jigsawImage)
            return true
        }


        return false
    }

    /**
     * Same as startEditImage, so difficulty 666 still routes to the difficulty screen.
     */
    fun openImage(activity: Activity, jigsawImage: JigsawImage) = startEditImage(activity, jigsawImage)

    fun startEditImage(activity: Activity, jigsawImage: JigsawImage) {
        // Difficulty 666 goes through the difficulty screen first
        if (jigsawImage.difficulty == 666) {
            val intent = Intent(activity, DifficultyActivity::class.java)
            intent.putExtra("param_jigsaw_image", JsonUtils.toJson(jigsawImage))
            activity.startActivity(intent)
            activity.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            return
        }
        openEditImage(activity, jigsawImage)
    }


    fun openEditImage(activity: Activity, jigsawImage: JigsawImage) {
        // This mutates the caller's image, so the JSON sent to the editor carries 1006 instead of
        // 666.
        if (jigsawImage.difficulty == 666) jigsawImage.difficulty =
            1006

        val intent = Intent(activity, EditImageActivity::class.java)
        intent.putExtra("param_jigsaw_image", JsonUtils.toJson(jigsawImage))
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
