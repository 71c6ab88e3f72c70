package com.simple.business.game.edit.normal

import com.simple.business.game.edit.EditImageManager
import com.simple.common.model.jigsaw.JigsawImage

/**
 * End of the piece loading started in NormalFragment.onCreateView: once the pieces are cut, the
 * play timer starts and NormalInitListener binds the views and posts EditImageInitComplete; a
 * failed load goes to the same listener's failure path.
 */
class EditLoadCallback(private val fragment: NormalFragment, private val normalFragment: NormalFragment) {
    fun onLoaded(image: JigsawImage) {
        EditImageManager.startTicking(image, NormalInitListener(fragment, normalFragment))
    }

    fun onLoadFailed() {
        NormalInitListener(fragment, normalFragment).onReady(false)
    }
}
