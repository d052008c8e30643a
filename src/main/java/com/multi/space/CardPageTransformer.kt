/*
 * Tilts and shifts ViewPager pages so the side pages fan out like cards. Pixel offsets for 80dp
 * and 50dp are computed once at construction and scaled by each page's position.
 */
package com.multi.space

import android.support.v4.view.ViewPager
import android.view.View
import com.multi.space.util.DisplayUtils

class CardPageTransformer : ViewPager.PageTransformer {
    private val offsetX: Float
    private val offsetY: Float

    init {

        offsetX = DisplayUtils.dpToPx(App.instance.applicationContext, 80f).toFloat()
        offsetY = DisplayUtils.dpToPx(App.instance.applicationContext, 50f).toFloat()
    }

    /**
     * Pages on both sides move down. At -0.5 a page is rotated -10, shifted half of offsetX to the
     * left and half of offsetY down. Beyond ±1 the values stay at their ±1 ends.
     */
    override fun transformPage(page: View, position: Float) {
        if (position < -1) {
            page.rotation = -20f
            page.translationX = -offsetX
            page.translationY = offsetY
        } else if (position <= 0) { // [-1,0]
            page.rotation = 20 * position
            page.translationX = offsetX * position
            page.translationY = -offsetY * position
        } else if (position <= 1) { // (0, ,1]
            page.rotation = 20 * position
            page.translationX = offsetX * position
            page.translationY = offsetY * position
        } else {
            page.rotation = 20f
            page.translationX = offsetX
            page.translationY = offsetY
        }
    }


}
