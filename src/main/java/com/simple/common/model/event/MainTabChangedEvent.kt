package com.simple.common.model.event

/**
 *
 * @function 切换Tab页面
 *
 */
class MainTabChangedEvent(var tab: Int)
