/*
 * Fills an empty grid slot; binding hides the cell but keeps its space.
 */
package com.multi.space.model

import android.view.View
import com.multi.space.adapter.AppGridHolder

class PlaceholderItem(override var position: Int) : ListItem {

    override fun bind(holder: AppGridHolder) {
        holder.rootView.visibility = View.INVISIBLE
    }
}
