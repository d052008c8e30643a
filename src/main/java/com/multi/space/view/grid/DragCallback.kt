package com.multi.space.view.grid

interface DragCallback  {

    fun canDrag(position: Int): Boolean

    fun canDrop(position: Int): Boolean

    fun swapItems(oldPosition: Int, newPosition: Int)

    fun getColumnCount(): Int

    /**
     * Moves the item and gives the original and target grid positions it moved between.
     */
    fun moveItem(fromPosition: Int, toPosition: Int): Position
}
