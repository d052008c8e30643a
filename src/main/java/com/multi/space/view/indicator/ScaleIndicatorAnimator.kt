/*
 * Grows a view from 1.0 to 1.3 on both axes together over 200 ms, using the base class's reset and
 * start steps.
 */
package com.multi.space.view.indicator

import android.animation.ObjectAnimator
import android.view.View

class ScaleIndicatorAnimator : IndicatorAnimator() {
    init {
        setDuration(200)
    }

    override fun playAnimators(view: View) {
        getAnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 1.3F),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 1.3F)
            )
        }
    }
}
