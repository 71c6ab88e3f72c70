package com.simple.common.model.event

/**
 *
 * @function 收集页购买完成后发送的event
 *
 */
class CollectionBuyFinishEvent
