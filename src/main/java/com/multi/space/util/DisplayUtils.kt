/*
 * Converts screen units: the status bar height in pixels comes from the system dimension resource,
 * and dp converts to pixels by display density.
 */
package com.multi.space.util

import android.content.Context

import com.multi.space.App

object DisplayUtils {
    fun getStatusBarHeight(fullScreen: Boolean): Int {
        var result = 0
        // Full-screen callers get 0, and so do devices where the resource is missing.
        if (!fullScreen) {
            val resourceId = App.instance.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = App.instance.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        val resources = context.resources
        val density = resources.displayMetrics.density
        // Adding 0.5 rounds positive values to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (dpValue * density + 0.5f).toInt()
    }
}
