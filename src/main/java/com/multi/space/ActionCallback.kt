/*
 * Callback pair for a prompt's cancel and confirm choices.
 */
package com.multi.space

interface ActionCallback {
    fun onCancel()

    fun onConfirm()

}
