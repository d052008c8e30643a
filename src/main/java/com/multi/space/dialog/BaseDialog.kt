/*
 * Base for the app's dialogs: it applies the add_dialog theme and, once created, stretches the
 * window to match the parent in both directions.
 */
package com.multi.space.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.multi.space.R

open class BaseDialog(context: Context) : Dialog(context, R.style.add_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
