package com.simple.common.model.event

import com.simple.common.model.jigsaw.FavoriteImage

/**
 *
 * @function 添加/取消收藏事件
 *
 */
class FavoriteImageChangedEvent(var image: FavoriteImage, var isAdd: Boolean)
