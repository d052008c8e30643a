/*
 * MessageDialog that uses the prompt_dialog layout, set in its constructor.
 */
package com.multi.space.dialog

import android.content.Context
import com.multi.space.R

class PromptDialog(context: Context) : MessageDialog(context) {
    init {
        setContentView(R.layout.prompt_dialog)
    }
}
