package recent

import com.simple.business.me.JigsawCache
import com.simple.common.model.jigsaw.JigsawImage

/**
 * The pictures the result screen offers to play next: the most recently played unfinished ones
 * (JigsawCache keeps them newest first).
 */
object RecentImages {
    val recentImages: List<JigsawImage>
        get() = JigsawCache.unfinishedImages
}
