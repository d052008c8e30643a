/*
 * Gives each registered item a sequential id in a map keyed by the item, so ids follow items
 * rather than positions.
 */
package com.multi.space.view.grid

import android.widget.BaseAdapter

abstract class StableIdGridAdapter<T>() : BaseAdapter(), DragCallback {
    private var idMap = HashMap<T, Int>()
    private var nextId = 0


    override fun hasStableIds(): Boolean {
        return true
    }

    protected fun addItem(item: T) {
        idMap.put(item, nextId++)
    }

    protected fun addItems(items: List<T>) {
        for (item in items)
            addItem(item)
    }

    /**
     * Returns -1 when position is outside the number of registered items or when the item there
     * was never added. Equal items share one map key, so re-adding an item replaces its id.
     */
    override fun getItemId(position: Int): Long {
        var id: Long = getNoId().toLong()
        if (position >= 0 && position < idMap.size)
            idMap[getItem(position) as T]?.let {
                id = it.toLong()
            }
        return id
    }

    companion object {
        private var noId = -1
        fun getNoId(): Int {
            return noId;
        }
    }
}
