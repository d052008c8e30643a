/*
 * Pages the app list from DesktopManager into 4x3 grids. Each page gets its own DragGridView,
 * backed by an AppGridAdapter over a copied slice of the list. Clicks and long clicks go to
 * DesktopManager's item listener along with the page index. Each page's grid and adapter are kept
 * in SparseArrays keyed by page.
 */
package com.multi.space.adapter

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.multi.space.App
import com.multi.space.DesktopManager
import com.multi.space.R
import com.multi.space.model.CellItem
import com.multi.space.view.grid.DragGridView
import com.multi.space.view.grid.StableIdGridAdapter

class AppPagerAdapter : PagerAdapter() {
    private val gridViews: SparseArray<DragGridView> = SparseArray()
    private var cells: List<CellItem> = DesktopManager.getApps()
    private val gridAdapters: SparseArray<StableIdGridAdapter<*>> = SparseArray()
    private val inflater: LayoutInflater = LayoutInflater.from(App.instance)

    companion object {
        const val COLUMNS = 4
        const val ROWS = 3
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the grid view itself as the page key, so an identity comparison
        // is enough.
        return view == obj
    }

    override fun getCount(): Int {
        // This is the ceiling of size/12: the whole pages, plus one more if any apps remain. 25
        // apps give 2 + (1+11)/12 = 3 pages, 24 give 2 + 11/12 = 2, and 0 give 0.
        return cells.size / (COLUMNS * ROWS) + (cells.size % (COLUMNS * ROWS) + COLUMNS * ROWS - 1) / (COLUMNS * ROWS)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val gridView = inflater.inflate(R.layout.item_grid, container, false)
        // The cast assumes the root of item_grid is a DragGridView.
        gridViews.put(position, gridView as DragGridView)
        // Page p holds apps [p*12, min((p+1)*12, size)). With 25 apps, page 2 holds only index 24.
        // The slice is copied into a new list, so page edits don't change cells.
        val gridAdapter = AppGridAdapter(ArrayList(cells.subList(position * COLUMNS * ROWS, Math.min((position + 1) * COLUMNS * ROWS, cells.size))), COLUMNS, position)
        // The listeners capture the page index, because grid positions restart at 0 on each page.
        gridView.onItemClickListener = GridItemClickListener(position)
        gridView.onItemLongClickListener = GridItemLongClickListener(position)
        gridView.adapter = gridAdapter
        gridView.tag = position
        gridAdapters.put(position, gridAdapter)
        container.addView(gridView)
        return gridView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged, re-slicing from
     * cells.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    private class GridItemClickListener(private val page: Int) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val listener = DesktopManager.getItemListener()
            listener.onItemClick(page, parent, view, position)
        }
    }

    private class GridItemLongClickListener(private val page: Int) : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
            val listener = DesktopManager.getItemListener()
            listener.onItemLongClick(page, parent, view, position)
            // Returning true marks the long press as consumed, so no click follows it.
            return true
        }
    }

}
