/*
 * Fills one app row. A tap on the row flips the checkbox, copies the new state into the AppInfo
 * and the row selection, then reports it with the bound position.
 */
package com.multi.space.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.multi.space.R
import com.multi.space.model.AppInfo

class AppSelectHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val titleText = rootView.findViewById<TextView>(R.id.tv_app_name)
    private val iconView = rootView.findViewById<ImageView>(R.id.img_app_icon)
    val checkbox = rootView.findViewById<CheckBox>(R.id.ck_select_app)

    fun bind(appInfo: AppInfo, checkListener: OnCheckStateChangeListener, position: Int) {
        titleText.text = appInfo.appName
        // Both the checkbox and the row selection come from the model, so a recycled row shows the
        // new app's state, not the old one's.
        checkbox.isChecked = appInfo.checked
        itemView.isSelected = appInfo.checked
        iconView.setImageDrawable(appInfo.drawable)
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkbox.toggle()
                appInfo.checked = checkbox.isChecked()

                itemView.isSelected = appInfo.checked
                checkListener.onCheckStateChanged(checkbox.isChecked(), position)
            }

        })

    }
}
