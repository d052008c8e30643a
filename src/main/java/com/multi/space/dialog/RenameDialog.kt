/*
 * MessageDialog with the rename layout. Its text field is looked up once in the constructor and
 * returned by getInputEditText so callers can prefill or read it.
 */
package com.multi.space.dialog

import android.content.Context
import android.widget.EditText
import com.multi.space.R

class RenameDialog(context: Context) : MessageDialog(context) {

    private var inputEditText: EditText

    init {
        setContentView(R.layout.dialog_rename)
        inputEditText = findViewById(R.id.edit_text)
    }

    fun getInputEditText(): EditText {
        return inputEditText
    }
}
