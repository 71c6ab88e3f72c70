package com.simple.common.model.jigsaw

/**
 * A category row of the bundled catalogue (InnerDatabase table imageCategory: id, pos).
 */
class JigsawImageCategory(var id: String = "", var pos: Int = 0)
