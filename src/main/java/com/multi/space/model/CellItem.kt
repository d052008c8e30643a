/*
 * Wraps one desktop item so that DesktopManager can swap it for a placeholder without replacing
 * the cell object its lists hold. The typed getters cast the wrapped item, and bind hands drawing
 * to it.
 */
package com.multi.space.model

import com.multi.space.adapter.AppGridHolder

/**
 * Lets a cell become a placeholder in place. Position reads and writes pass through to the wrapped
 * item.
 */
class CellItem(private var item: ListItem) : ListItem {

    override var position: Int
        get() = item.position
        set(i) {
            item.position = i
        }

    /**
     * These casts throw when the wrapped item is another type. Check isAppItem or isPlaceholder
     * before using them.
     */
    val id get() = (item as BaseAppItem).id
    val label get() = (item as BaseAppItem).label
    val packageName get() = (item as AppItem).packageName
    val cloneIndex get() = (item as AppItem).cloneIndex

    fun isPlaceholder(): Boolean {
        return item is PlaceholderItem
    }

    fun isAppItem(): Boolean {
        return item is AppItem
    }

    /**
     * Callers that also turn the cell into a placeholder must read this first, as removeApp does.
     */
    fun getAppItem(): AppItem {
        return item as AppItem
    }

    fun toPlaceholder() {
        // The new placeholder takes over the current position.
        val i = position
        item = PlaceholderItem(i)
    }

    override fun bind(holder: AppGridHolder) {
        // Drawing follows the wrapped item, so a cell turned into a placeholder draws as one on
        // its next bind.
        item.bind(holder)
    }


}
