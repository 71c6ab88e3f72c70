/*
 * Defines the integer tool-type codes that ToolAndCount entries carry and reward code switches on.
 */
package com.simple.common.model.library

/**
 * 道具实体模型类
 */
class Tool {

    companion object {

        const val TYPE_HINT = 13001
        const val TYPE_SPLIT_GROUP = 13002
        const val TYPE_DIAMOND = 13003
    }

}
