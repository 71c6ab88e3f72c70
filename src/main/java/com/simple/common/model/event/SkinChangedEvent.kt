package com.simple.common.model.event

/**
 *
 * @function 换肤Event
 *
 */
class SkinChangedEvent(var newType: Int, var delayLoadBg: Boolean = false)
