/*
 * Holds one grid cell's title and icon views, which are looked up once. bind records the cell and
 * lets the cell fill the views itself.
 */
package com.multi.space.adapter

import android.view.View
import android.widget.TextView
import com.multi.space.R
import com.multi.space.model.CellItem
import com.multi.space.view.CustomImageView

class AppGridHolder(val rootView: View) {
    val titleView: TextView
    val iconView: CustomImageView
    lateinit var data: CellItem

    init {
        titleView = rootView.findViewById(R.id.tv_app_name)
        iconView = rootView.findViewById(R.id.img_app_icon)
    }

    fun bind(data: CellItem) {
        this.data = data
        data.bind(this)
    }
}
