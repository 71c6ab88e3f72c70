package com.simple.common.model.event

/**
 *
 * @function 开始进入图库事件
 *
 */
class LibraryStartEnterEvent
