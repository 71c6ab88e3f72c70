/*
 * On each timer tick, adds one second to the current image's play time, but only while resumed.
 */
package com.simple.business.game.edit

import io.reactivex.rxjava3.functions.Consumer

object SecondTickConsumer : Consumer<Long> {
    override fun accept(t: Long) {
        if (EditImageManager.isResumed) {
            if (EditImageManager.currentImage != null) EditImageManager.currentImage!!.incrementSec()
        }
    }
}
