package com.simple.common.model.event

/**
 *
 * @function VIP激活/失效事件
 *
 */
class VIPStateChangedEvent
