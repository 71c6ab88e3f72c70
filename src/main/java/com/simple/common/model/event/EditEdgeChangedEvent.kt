package com.simple.common.model.event

/**
 *
 * @function 修改达线模式，是否显示底图
 *
 */
class EditEdgeChangedEvent(var onlyShowEdge: Boolean)
