package com.simple.common.model.event

/**
 *
 * @function 领取月任务奖励之后的事件
 *
 */
class QuestsMonthRewardedEvent
