/*
 * Renders a view into a square bitmap of the launcher's large icon size.
 */
package com.multi.space.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object LauncherIconHelper {
    /**
     * Draws the icon view, scaled to the launcher's icon size, into a new bitmap.
     */
    fun create(iconView: View): Bitmap {
        val activityManager = iconView.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val size = activityManager.launcherLargeIconSize
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // max(1, ...) keeps an unmeasured view from dividing by zero. A 96 px wide view with a 192
        // px icon size scales by 2.
        canvas.scale(size.toFloat() / Math.max(1, iconView.width), size.toFloat() / Math.max(1, iconView.height))
        iconView.draw(canvas)
        return bitmap
    }
}
