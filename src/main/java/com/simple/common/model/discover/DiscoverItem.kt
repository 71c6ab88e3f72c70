/*
 * Describes one section of the discover page. style decides which list the section uses, and name
 * turns that style into a localized title.
 */
package com.simple.common.model.discover

import com.simple.App
import com.simple.R
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.jigsaw.JigsawImage

class DiscoverItem(
        var style: Int = STYLE_DAILY,
        var dailyImageList: MutableList<JigsawImage>? = null,
        var collectionList: MutableList<JigsawCollection>? = null
) {

    val name: String
        get() {
            // The three known styles each map to a string resource, and any other value gives an
            // empty title.
            return when (style) {
                // Needs App.getInstance() to be set, because the !! throws otherwise.
                STYLE_DAILY -> App.getInstance()!!.getString(R.string.common_discover_everyday_select)
                STYLE_COLLECTION -> App.getInstance()!!.getString(R.string.common_topic)
                STYLE_BLIND_BOX -> App.getInstance()!!.getString(R.string.common_blind_box)
                else -> ""
            }
        }

    companion object {
        const val STYLE_DAILY = 0
        const val STYLE_COLLECTION = 1
        const val STYLE_BLIND_BOX = 2
    }
}
