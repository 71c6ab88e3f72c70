package com.simple.common.model.event

import com.simple.common.model.jigsaw.JigsawImage

/**
 *
 * @function 通知编辑页开始移动图片
 *
 */
class EditImageMoveStartEvent(var jigsawImage: JigsawImage)
