/*
 * Draws grid lines dividerSize pixels thick around RecyclerView items and reserves room for them.
 * onDraw goes over the attached children and paints a bar under each one, widened by dividerSize
 * to fill the crossing, plus a bar to its right. The first spanCount children also get a bar at
 * the top edge of the parent. getItemOffsets picks per adapter position how much space to leave,
 * using row and column tests that depend on the layout manager type and its span count.
 */
package com.multi.space.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

class GridDividerDecoration : RecyclerView.ItemDecoration{
    /**
     * The one-argument constructor keeps this default Paint and a 1px size.
     */
    private var dividerPaint = Paint()
    private var dividerSize = 1
    constructor(context: Context) {
    }
    constructor(context: Context, dividerSize : Int,colorInt:Int) : this(context) {
        this.dividerSize = dividerSize
        this.dividerPaint = Paint()
        this.dividerPaint.color = colorInt
    }
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        //画水平线
        drawHorizontalDividers(c,parent);
        //画垂直线
        drawVerticalDividers(c,parent);
    }
    /**
     * For any other layout manager the result is -1. Every row and column test then returns false,
     * so each item falls to the final branch of getItemOffsets and gets right and bottom space.
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        // 列数
        val layoutManager = parent.getLayoutManager();
        if (layoutManager is GridLayoutManager) {
            return layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            return layoutManager.spanCount
        }
        return -1
    }
    fun drawHorizontalDividers(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount;
        val spanCount = getSpanCount(parent);
        // i is the index among attached children, not the adapter position, so isFirstRow here
        // tests the first spanCount visible children.
        for (i in 0 until childCount) {
            var childView: View = parent.getChildAt(i);
            var params = childView.layoutParams as RecyclerView.LayoutParams
            val left = childView.left - params.leftMargin
            val right = childView.right + params.rightMargin + dividerSize
            val top = childView.bottom + params.bottomMargin
            val bottom = top + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
            if (isFirstRow(parent, i, spanCount)) { // 第一行需要补分割线
                // This bar spans y from 0 to dividerSize at the parent's top edge, not at the
                // child's own top.
                c.drawRect(left.toFloat(), 0f, right.toFloat(), dividerSize.toFloat(), dividerPaint)
            }
        }
    }

    fun drawVerticalDividers(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount;
        for (i in 0 until childCount) {
            var childView: View = parent.getChildAt(i);
            var params:RecyclerView.LayoutParams = childView.layoutParams as RecyclerView.LayoutParams
            val top: Int = childView.top - params.topMargin
            val bottom: Int = childView.bottom + params.bottomMargin
            val left: Int = childView.right + params.rightMargin
            val right: Int = left + dividerSize
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
        }
    }

    private fun isFirstRow(parent: RecyclerView, index: Int, spanCount: Int): Boolean {
        return if (parent.getLayoutManager() is GridLayoutManager) {
            (index < spanCount)
        } else false
    }

    private fun isLastColumn(parent: RecyclerView, index: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.getLayoutManager()
        if (layoutManager is GridLayoutManager) {
            if ((index + 1) % spanCount == 0) {
                //最后一列
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((index + 1) % spanCount == 0) {
                    return true
                }
            } else {
                // Example: 10 children and 4 spans give 10 - 2 = 8, so indices 8 and 9 count as
                // last column.
                if (index >= childCount - childCount % spanCount) {
                    return true
                }
            }
        }
        return false
    }

    private fun isLastRow(parent: RecyclerView, index: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.getLayoutManager()
        if (layoutManager is GridLayoutManager) {
            // Example: 10 items in 4 columns give a threshold of 10 - 10 % 4 = 8, so positions 8
            // and 9 count as last row.
            if (index >= childCount - childCount % spanCount) {
                return true
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (index >= childCount - childCount % spanCount) {
                    return true
                }
            } else {
                if ((index + 1) % spanCount == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The checks run in this order, so first row wins over last column. With 4 columns, 10 items
     * and size d: position 3 gives (0,d,d,d), position 9 gives (0,0,d,d), position 7 gives
     * (0,0,0,d) and position 5 gives (0,0,d,d).
     */
    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        val spanCount = getSpanCount(parent);
        // The !! throws if no adapter is attached when offsets are measured.
        val itemCount = parent.adapter!!.itemCount
        if (isFirstRow(parent, itemPosition, spanCount)) {
            outRect.set(0, dividerSize, dividerSize, dividerSize)
        } else if (isLastRow(parent, itemPosition, spanCount, itemCount)) {
            outRect.set(0, 0, dividerSize, dividerSize)
        } else if (isLastColumn(parent, itemPosition, spanCount, itemCount)) {
            outRect.set(0, 0, 0, dividerSize)
        } else {
            outRect.set(0, 0, dividerSize, dividerSize)
        }
    }
}
