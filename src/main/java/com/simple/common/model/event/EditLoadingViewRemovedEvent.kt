package com.simple.common.model.event

/**
 *
 * @function 编辑页LoadingView移除后发送该事件
 *
 */
class EditLoadingViewRemovedEvent
