package com.simple.common.model.event

/**
 * Asks the main screen to switch to the page at position.
 */
class GotoMainTabEvent(var position: Int)
