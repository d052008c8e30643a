/*
 * Models one stored app clone and binds it to a grid cell, showing its label, in-memory icon and
 * clone marker, then an icon file loaded by Glide when one exists.
 */
package com.multi.space.model

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.multi.space.App
import com.multi.space.R
import com.multi.space.adapter.AppGridHolder
import java.io.File

class AppItem() : BaseAppItem() {

    /**
     * These lateinit fields must be set before they are read, either by the AppInfo constructor or
     * by queryApps, or Kotlin throws.
     */
    lateinit var rawName: String

    lateinit var packageName: String

    lateinit var apkPath: String

    var iconPath: String? = null

    var cloneIndex = 0


    override fun bind(holder: AppGridHolder) {
        holder.rootView.visibility = View.VISIBLE
        holder.titleView.text = label
        // Clearing first stops an earlier Glide load on this recycled view from replacing the icon
        // that is set next.
        Glide.with(App.instance).clear(holder.iconView)
        holder.iconView.setImageDrawable(icon)
        // Clone index 0 shows no description. Otherwise the cell reads "clone N", e.g. "clone 2".
        if (cloneIndex == 0) {
            holder.iconView.setDesc(null)
        } else {
            holder.iconView.setDesc("clone $cloneIndex")
        }
        // The in-memory icon stays when iconPath is empty or its file is gone. Otherwise Glide
        // shows the launcher icon while loading and on error.
        if (!TextUtils.isEmpty(iconPath)) {
            val iconFile = File(iconPath!!)
            if (iconFile.exists()) {
                Glide.with(App.instance)
                    .load(iconFile)
                    .apply(
                        RequestOptions.placeholderOf(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                    )
                    .into(holder.iconView)
            }
        }
    }


    /**
     * label and rawName both start as the app name. position, iconPath and cloneIndex keep their
     * defaults of 0, null and 0.
     */
    constructor(localAppInfo: AppInfo) : this() {
        apkPath = localAppInfo.apkPath
        packageName = localAppInfo.packageName
        label = localAppInfo.appName
        rawName = localAppInfo.appName
        icon = localAppInfo.drawable
    }


}
