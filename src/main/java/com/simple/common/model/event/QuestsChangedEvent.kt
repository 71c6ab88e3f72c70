package com.simple.common.model.event

import com.simple.common.model.library.Quests

/**
 *
 * @function 任务信息更新事件
 *
 */
class QuestsChangedEvent(var dailyQuests: Quests?)
