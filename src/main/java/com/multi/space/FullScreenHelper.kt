/*
 * Sets system UI and window flags on a given Window to hide the status bar, lay content beneath
 * it, or make it translucent.
 */
package com.multi.space

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object FullScreenHelper {

    fun enableFullScreen(window: Window) {
        // Assigning here replaces every earlier visibility flag, so one helper undoes the other.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
    }


    fun enableLayoutFullScreen(window: Window) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTranslucentStatus(on: Boolean, window: Window) {
        // Sets or clears only the translucent-status bit and keeps the other flags. The attributes
        // are assigned back so the change applies.
        val winParams = window.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }
}
