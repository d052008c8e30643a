/*
 * Holds an installed app's package, icon, APK path, name and a checked flag, with value equality
 * over all five fields.
 */
package com.multi.space.model

import android.graphics.drawable.Drawable

class AppInfo(
    val packageName: String,
    val drawable: Drawable,
    val apkPath: String,
    val appName: String,
    var checked: Boolean = false
) {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is AppInfo) return false
            return (packageName == other.packageName)
                    && drawable == other.drawable
                    && apkPath == other.apkPath
                    && appName == other.appName
                    && checked == other.checked
        }
        return true
    }

    /**
     * Mixes the same fields that equals compares, so equal items hash alike. checked is mutable,
     * so toggling it while the item is in a hash set or is a map key changes its hash.
     */
    override fun hashCode() = packageName.hashCode()
        .times(31)
        .plus(drawable.hashCode())
        .times(31)
        .plus(apkPath.hashCode())
        .times(31)
        .plus(appName.hashCode())
        .times(31)
        .plus(if (checked) 1 else 0)

    override fun toString(): String {
        return "LocalAppInfo(packageName=$packageName, drawable=$drawable, apkPath=$apkPath, appName=$appName, checked=$checked)"
    }
}
