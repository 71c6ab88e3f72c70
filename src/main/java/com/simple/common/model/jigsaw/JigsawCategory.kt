/*
 * Holds a category's id, name and resource; the resource also serves as its thumbnail URL.
 */
package com.simple.common.model.jigsaw

class JigsawCategory(var id: String = "", var name: String = "", var resource: String = "") {

    companion object {
        const val NEW_ID = "new"
    }


    fun getThumbnailUrl(): String {
        return resource
    }

}
