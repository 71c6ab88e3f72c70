package com.simple.common.model.event

import com.simple.common.model.jigsaw.JigsawImage

/**
 *
 * @function 展示未完成图片提示弹窗
 *
 */
class ShowUnFinishImageTipEvent(var image: JigsawImage)
