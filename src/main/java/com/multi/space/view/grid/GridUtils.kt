/*
 * Reorders list items for drag-and-drop and reads view centres from each view's hit rectangle in
 * its parent's coordinates.
 */
package com.multi.space.view.grid

import android.graphics.Rect
import android.view.View

/**
 * Utility class to help with the logic of rearranging grid contents.
 */
object GridUtils {
    /**
     * Removing first shifts later items down, so newPosition indexes the shortened list: moving
     * [A,B,C,D] from 0 to 2 gives [B,C,A,D].
     */
    fun <T> moveItem(list: MutableList<T>, oldPosition: Int, newPosition: Int) {
        val movedItem = list.removeAt(oldPosition)
        list.add(newPosition, movedItem)
    }

    fun <T> swapItems(list: MutableList<T>, a: Int, b: Int) {
        val aItem = list[a]
        val bItem = list[b]
        list[b] = aItem
        list[a] = bItem
    }

    fun getCenterX(view: View): Float {
        val viewRect = Rect()
        view.getHitRect(viewRect)
        return viewRect.centerX().toFloat()
    }

    fun getCenterY(view: View): Float {
        val viewRect = Rect()
        view.getHitRect(viewRect)
        return viewRect.centerY().toFloat()
    }
}
