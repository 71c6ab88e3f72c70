package com.simple.common.model.event

import com.simple.common.model.jigsaw.JigsawImage

/**
 *
 * @function 删除图片之后事件
 *
 */
class JigsawImageDeletedFinishEvent(var image: JigsawImage)
