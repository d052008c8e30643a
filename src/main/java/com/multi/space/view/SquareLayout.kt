/*
 * A FrameLayout that is measured normally and then takes its measured width as its height as well,
 * so it is always square. Children are measured against the parent's original specs, not the final
 * square size.
 */
package com.multi.space.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
