package com.simple.common.model.event

/**
 *
 * @function 切图工具改变事件Event
 *
 */
class SplitGroupToolChangedEvent
