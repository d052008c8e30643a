/*
 * Feeds one pager page's apps to a DragGridView and reuses item views. Drag swaps and moves are
 * routed to DesktopManager, and the grid is redrawn afterwards.
 */
package com.multi.space.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.multi.space.App
import com.multi.space.DesktopManager
import com.multi.space.R
import com.multi.space.model.CellItem
import com.multi.space.view.grid.Position
import com.multi.space.view.grid.StableIdGridAdapter

/**
 * Shows one pager page. cells holds only this page's apps, and page tells DesktopManager which
 * slice a swap or move applies to.
 */
class AppGridAdapter(
    private var cells: List<CellItem>,
    private val columns: Int,
    private val page: Int
) : StableIdGridAdapter<CellItem>() {
    private val inflater = LayoutInflater.from(App.instance)

    /**
     * The cells go to the base class's addItems at construction, before the grid asks for any
     * view.
     */
    init {
        refresh()
    }

    override fun getColumnCount(): Int {
        return columns
    }

    override fun getItem(position: Int): Any {
        return getCell(position)
    }

    /**
     * The swap edits cells through DesktopManager, then the whole grid is redrawn.
     */
    override fun swapItems(fromPosition: Int, toPosition: Int) {
        DesktopManager.swapApps(fromPosition, toPosition, cells, page)
        notifyDataSetChanged()
    }

    /**
     * The Position comes from DesktopManager and is returned after the redraw is requested.
     */
    override fun moveItem(fromPosition: Int, toPosition: Int): Position {
        val position = DesktopManager.moveApps(fromPosition, toPosition, cells, page)
        notifyDataSetChanged()
        return position
    }

    /**
     * Only app cells can be picked up, but any cell, app or not, accepts a drop.
     */
    override fun canDrag(position: Int): Boolean {
        return getCell(position).isAppItem()
    }

    override fun canDrop(position: Int): Boolean {
        return true
    }

    private fun refresh() {
        addItems(cells)
    }


    override fun getCount(): Int {
        return cells.size
    }

    /**
     * A view is inflated, and its holder stored in the tag, only when no recycled view is given.
     * Otherwise the tag's holder is reused, so every view returned here carries an AppGridHolder.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        val holder: AppGridHolder
        if (view == null) {
            view = inflater.inflate(R.layout.layout_folder_item, parent, false)
            holder = AppGridHolder(view!!)
            view.tag = holder
        } else {
            holder = view.tag as AppGridHolder
        }
        holder.bind(getCell(position))
        return view
    }

    fun getCell(position: Int) = cells[position]

}
