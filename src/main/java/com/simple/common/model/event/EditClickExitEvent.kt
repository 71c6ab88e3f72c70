package com.simple.common.model.event

/**
 *
 * @function 编辑页点击退出键之后发送的event
 *
 */
class EditClickExitEvent
