package com.simple.common.model.event

/**
 *
 * @function 金币发生变化
 *
 */
class MoneyChangedEvent(var offset: Int = 0)
