package com.simple.common.model.event

import com.simple.common.model.jigsaw.JigsawImage

/**
 *
 * @function 保存图片完成Event
 *
 */
class JigsawImageSaveFinishEvent(var image: JigsawImage)
