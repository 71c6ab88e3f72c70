package com.simple.common.model.event

/**
 *
 * @function 编辑页选中碎片
 *
 */
class EditPieceCheckedEvent
