package com.simple.common.model.event

/**
 *
 * @function 退出事件
 *
 */
class MidExitEvent
