package com.simple.common.model.event

import com.simple.common.model.jigsaw.JigsawPiece

/**
 *
 * @function 切块组切换
 *
 */
class SplitGroupNumberChangedEvent(var number: Int, var pieceList: List<JigsawPiece>? = null)
