/*
 * Keeps a persisted list of jigsaw image ids that are waiting for a one-off rotation update. The
 * list is loaded from AppSetting when the object is first used, filled once by addPendingImages
 * for older installs, and written back after each change. removePendingImage drops an id when its
 * image is done. resetGroups adjusts the saved groups only for images that are still listed.
 */
package app.edit.actions

import com.simple.common.AppSetting
import com.simple.common.model.jigsaw.JigsawImage

object WaitUpdateList {
    private val waitUpdateList = ArrayList<String>()
    init {
        // 读取待更新的图片列表
        val reads = AppSetting.readList("KEY_WAIT_UPDATE_LIST")
        waitUpdateList.addAll(reads)
    }
    /**
     * 把原来旋转的图片数据添加到集合中，后续单独处理
     */
    @JvmStatic
    fun addPendingImages(progress: java.util.ArrayList<JigsawImage>) {
        // Installs whose first version code is 15 or higher return here without setting the done
        // flag.
        if (AppSetting.firstInstallVersionCode >= 15) {
            // 首次安装的版本不低于 15 时，这里就不继续处理了。
            return
        }

        val isPreviousRotate = AppSetting.getKV().getBoolean("KEY_IS_ROTATE_UPDATE", false)
        if (isPreviousRotate) {
            // 旋转的处理，只执行一次
            return
        }
        // 将其标记为处理过，下次不需要处理
        AppSetting.getKV().putBoolean("KEY_IS_ROTATE_UPDATE",true)

        for (image in progress) {
            waitUpdateList.add(image.id)
        }
        // This writes the whole list, including ids loaded at startup, under the same key it was
        // read from.
        AppSetting.writeCollection("KEY_WAIT_UPDATE_LIST", waitUpdateList)
    }
    /**
     * 移除图片，在其处理完成之后。
     */
    @JvmStatic
    fun removePendingImage(jigsawImage: JigsawImage) {
        val isContains = waitUpdateList.contains(jigsawImage.id)
        if (!isContains) {
            // 如果不包含，那么就无需处理
            return
        }

        // The list is saved straight after removal so the stored copy matches the one in memory.
        waitUpdateList.remove(jigsawImage.id)
        AppSetting.writeCollection("KEY_WAIT_UPDATE_LIST", waitUpdateList)
    }
    @JvmStatic
    fun resetGroups(jigsawImage: JigsawImage) {
        val isContains = waitUpdateList.contains(jigsawImage.id)
        if (!isContains) {
            // 如果不包含，那么就无需处理
            return
        }

        if (jigsawImage.difficulty == 1001) {
            // 难度为 1001 时，直接清空已有的组就行了。
            jigsawImage.existGroupList.clear()
        } else {
            val existGroups = jigsawImage.existGroupList

            // 按碎片当前的位移再偏移一次
            existGroups.forEach { group ->
                group.pieceList.forEach { piece ->
                    piece.offsetTransXAndY(piece.transX, piece.transY);
                }
            }


        }
    }
}
