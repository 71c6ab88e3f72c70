/*
 * Names an image category with a sort position. The ALL id marks the catch-all category, which is
 * created with position -1.
 */
package com.simple.common.model.debug

class ServerImageCategory(var id: String = "", var pos: Int = 0) {
    fun isAll(): Boolean {
        return id == ALL
    }

    companion object {
        const val ALL = "ALL"
        fun createAllCategory(): ServerImageCategory {
            return ServerImageCategory(ALL, -1)
        }
    }
}
