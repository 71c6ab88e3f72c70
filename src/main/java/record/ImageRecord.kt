package record

import com.simple.business.me.JigsawCache
import com.simple.common.model.jigsaw.JigsawImage

/**
 * Records a finished puzzle in the in-memory lists of the Me tab (finished images first).
 */
object ImageRecord {
    @JvmStatic
    fun onFinished(image: JigsawImage) {
        JigsawCache.updateImageOrder(image)
    }
}
