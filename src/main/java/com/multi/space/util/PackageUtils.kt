package com.multi.space.util

import com.multi.space.App

object PackageUtils {


    public fun getVersionCode(packageName: String): Int {
        var versionCode = -1
        try {
            val mPackageManager = App.instance.packageManager
            val mInfo = mPackageManager.getPackageInfo(packageName, 0)
            versionCode = mInfo.versionCode

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return versionCode
    }

    public fun getVersionName(packageName: String): String {
        var versionName = ""
        try {
            val mPackageManager = App.instance.packageManager
            val mInfo = mPackageManager.getPackageInfo(packageName, 0)
            versionName = mInfo.versionName

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return versionName
    }
}
