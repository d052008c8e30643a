/*
 * Looks up an installed package's version through PackageManager. On failure it returns -1 for the
 * version code or an empty version name.
 */
package com.multi.space.util

import com.multi.space.App

object PackageUtils {


    public fun getVersionCode(packageName: String): Int {
        var versionCode = -1
        try {
            val packageManager = App.instance.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.versionCode

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return versionCode
    }

    public fun getVersionName(packageName: String): String {
        var versionName = ""
        try {
            val packageManager = App.instance.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return versionName
    }
}
