package com.simple.common.model.event

/**
 * Asks the library page to show the category at position.
 */
class SwitchLibraryCategoryEvent(var position: Int)
