/*
 * Shows toasts through a Context extension, or through ToastUtils.show with the short default
 * duration.
 */
package com.multi.space.toast

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

object ToastUtils {
    fun show(context: Context, message: String) {
        context.showToast(message)
    }
}
