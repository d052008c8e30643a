/*
 * Reports a row's new checked state and its list position.
 */
package com.multi.space.adapter

interface OnCheckStateChangeListener {
    fun onCheckStateChanged(isChecked: Boolean, position: Int)
}
