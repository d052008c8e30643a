/*
 * refresh builds one dot per adapter page and selects the pager's current page through
 * onPageSelected. That call clears the previous dot, marks the new one and, when enabled, starts a
 * fresh animator on it. selected is the only state linking calls: the index of the marked dot, or
 * -1 for none.
 */
package com.multi.space.view.indicator

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.multi.space.R
import com.multi.space.util.DisplayUtils

/**
 * One dot per page of the ViewPager. The current page's dot is selected and, with animation on,
 * played with a new instance of the IndicatorAnimator class given to setAnimator.
 */
class PageIndicatorLayout : LinearLayout, ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var animated = false
    private var animatorClass: Class<out IndicatorAnimator>? = null
    private var selected = -1

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        orientation = HORIZONTAL
    }

    fun animate(animated: Boolean): PageIndicatorLayout {
        this.animated = animated
        return this
    }

    fun setAnimator(animatorClass: Class<out IndicatorAnimator>): PageIndicatorLayout {
        this.animatorClass = animatorClass
        return this
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        refresh()
    }

    /**
     * Builds the dots again for the pager's current page count.
     */
    fun refresh() {
        removeAllViews()
        // Reset before rebuilding so that onPageSelected does not try to clear a dot that was
        // removed.
        selected = -1
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val size = DisplayUtils.dpToPx(context, 8f)
        val margin = DisplayUtils.dpToPx(context, 4f)
        for (i in 0 until count) {
            val dot = View(context)
            dot.setBackgroundResource(R.drawable.dot)
            val params = LayoutParams(size, size)
            params.setMargins(margin, margin, margin, margin)
            addView(dot, params)
        }
        if (count > 0) {
            // Clamps the pager's item to the last dot in case it exceeds the new count.
            onPageSelected(Math.min(pager.currentItem, count - 1))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // getChildAt returns null for -1 or for an index past the end, so the first selection
        // clears nothing.
        getChildAt(selected)?.let {
            it.isSelected = false
            IndicatorAnimator.resetView(it)
        }
        selected = position
        // A position with no dot is still stored in selected, but nothing is marked.
        val dot = getChildAt(position) ?: return
        dot.isSelected = true
        if (animated) {
            // newInstance needs a no-argument constructor on the class. Each selection gets its
            // own animator.
            animatorClass?.newInstance()?.animate(dot)
        }
    }
}
