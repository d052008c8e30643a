/*
 * Resolves the external storage root and returns it with a trailing slash.
 */
package com.multi.space.util

import android.os.Environment
import android.text.TextUtils

object StoragePath {

    private  var rootPath: String? = null

    private val MAX_ENTRIES = 10

    private var cachedValue: Int = -1

    private fun resolveRootPath(): String {
        // The path is built on the first call and cached, so later calls skip Environment.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = "${Environment.getExternalStorageDirectory()}/"
        }
        return rootPath!!
    }

    fun getRootPath(): String {
        return resolveRootPath()
    }



}
