package com.simple.common.model.event

/**
 *
 * @function ResultActivity关闭事件
 *
 */
class ResultActivityFinishedEvent
