/*
 * Holds the player's VIP flag and counts of diamonds, hints and group-split tools, starting at
 * 100, 3 and 3; each increment adds a signed amount and clamps the result at zero.
 */
package com.simple.common.model.user

class User {
    var isVip: Boolean = false
    var diamond = 100

    var hint = 3

    var splitGroup = 3

    fun incrementDiamond(count: Int): Int {
        diamond += count
        if (diamond < 0) { diamond = 0 }
        return diamond
    }

    fun incrementHint(count: Int): Int {
        hint += count
        if (hint < 0) { hint = 0 }
        return hint
    }

    fun incrementSplitGroup(count: Int): Int {
        splitGroup += count
        if (splitGroup < 0) { splitGroup = 0 }
        return splitGroup
    }
}
