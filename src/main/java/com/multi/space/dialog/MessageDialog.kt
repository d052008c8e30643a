/*
 * Base for message-style dialogs whose subclasses set the layout. Each setter looks its view up by
 * id when called, so it must run after setContentView, and the layout must contain that id. The
 * views are kept in lateinit fields that are set only by these lookups.
 */
package com.multi.space.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.multi.space.App
import com.multi.space.R
import com.multi.space.model.AppItem
import java.io.File

open class MessageDialog(context: Context) : BaseDialog(context) {

    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView

    fun setTitleText(title: String) {
        titleView = findViewById(R.id.title)
        titleView.text = title
    }

    fun setMessageText(message: String) {
        messageView = findViewById(R.id.message)
        messageView.text = message
    }

    fun setPositiveListener(listener: View.OnClickListener) {
        positiveButton = findViewById(R.id.btn_positive)
        positiveButton.setOnClickListener(listener)
    }

    /**
     * INVISIBLE hides the button but keeps its space, so the positive button's position does not
     * shift.
     */
    fun hideNegative() {
        negativeButton = findViewById(R.id.btn_negative)
        negativeButton.visibility = View.INVISIBLE
    }

    fun setNegativeListener(listener: View.OnClickListener) {
        negativeButton = findViewById(R.id.btn_negative)
        negativeButton.setOnClickListener(listener)
    }

    /**
     * Order of preference: an already loaded drawable; the default icon when there is no path;
     * otherwise Glide loads the file at iconPath. The default icon is also used as the placeholder
     * and on error. Glide is given the application instance, so the load is not tied to this
     * dialog's lifecycle.
     */
    fun setAppIcon(appItem: AppItem) {
        iconView = findViewById(R.id.icon)
        appItem.icon?.let {
            iconView.setImageDrawable(it)
            return
        }
        if (appItem.iconPath.isNullOrEmpty()) {
            iconView.setImageResource(R.mipmap.ic_icon_default)
            return
        }
        Glide.with(App.instance).load(File(appItem.iconPath))
            .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default))
            .into(iconView)
    }
}
