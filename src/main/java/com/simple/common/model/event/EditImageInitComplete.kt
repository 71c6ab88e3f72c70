package com.simple.common.model.event

/**
 *
 * @function  编辑页图片初始化完成Event
 *
 */
class EditImageInitComplete(val callback: Runnable)
