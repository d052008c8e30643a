/*
 * Contract for grid entries: a mutable position and binding to a holder.
 */
package com.multi.space.model

import com.multi.space.adapter.AppGridHolder

interface ListItem {
    var position: Int
    fun bind(holder: AppGridHolder)
}
