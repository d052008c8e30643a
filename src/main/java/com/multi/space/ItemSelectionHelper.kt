/*
 * Records the root view's visible rectangle in screen coordinates and toggles the icon and name
 * selection together.
 */
package com.multi.space

import android.graphics.Rect
import android.view.View

class ItemSelectionHelper(private val rootView: View,
                          private val icon: View,
                          private val nameView: View)
{

    val bounds: Rect = Rect()

    fun measureBounds() {
        // bounds stays stale until this is called again.
        rootView.getGlobalVisibleRect(bounds)
    }

    fun setSelected(selected: Boolean) {
        icon.isSelected = selected
        nameView.isSelected = selected
    }
}
