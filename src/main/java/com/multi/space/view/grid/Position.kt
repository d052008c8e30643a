package com.multi.space.view.grid

/**
 * Original and target position of a grid item being moved.
 */
data class Position(val originalPosition: Int, val targetPosition: Int)
