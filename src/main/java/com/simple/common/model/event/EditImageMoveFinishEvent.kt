package com.simple.common.model.event

/**
 *
 * @function 编辑页移动图片完成Event
 *
 */
class EditImageMoveFinishEvent(var callback: Runnable)
