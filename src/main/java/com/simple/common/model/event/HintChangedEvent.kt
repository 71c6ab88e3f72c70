package com.simple.common.model.event

/**
 *
 * @function 提示信息改变事件Event
 *
 */
class HintChangedEvent
