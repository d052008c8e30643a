/*
 * Drags its first child vertically with translationY, clamped between minOffset and the child's
 * laid-out top. lastY carries the finger's previous y from one event to the next.
 */
package com.multi.space.view.scrolllayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A panel whose content the user drags up and down, between where it is laid out and the minimum
 * offset from this layout's top. Touches that start outside the content pass through.
 */
class ScrollLayout : FrameLayout {

    private var minOffset = 0
    private var lastY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setMinOffset(minOffset: Int) {
        this.minOffset = minOffset
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on down means this layout gets no later events of that gesture,
                // so touches above the content's shown top go to the views behind it.
                if (content.visibility != VISIBLE || event.y < content.top + content.translationY) {
                    return false
                }
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val top = content.top + content.translationY + event.y - lastY
                // Example: laid-out top 400 and minOffset 100. Moving the finger up 500 px asks
                // for top -100, which is clamped to 100, so translationY is -300. Dragging below
                // 400 gives 0.
                content.translationY = Math.max(minOffset.toFloat(), Math.min(top, content.top.toFloat())) - content.top
                lastY = event.y
            }
        }
        return true
    }
}
