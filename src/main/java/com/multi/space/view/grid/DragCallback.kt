package com.multi.space.view.grid

interface DragCallback  {

    fun canDrag(position: Int): Boolean

    fun canDrop(position: Int): Boolean

    fun onItemMoved(oldPosition: Int, newPosition: Int)

    fun getItemCount(): Int

    /**
     * Maps a touch point to the original and target grid positions.
     */
    fun getPosition(x: Int, y: Int): Position
}
