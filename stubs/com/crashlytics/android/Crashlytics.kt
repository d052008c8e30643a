// Stand-in for the Crashlytics crash-report SDK (not served by any registry here): it writes what
// would be reported to the Android log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, "non-fatal", throwable)
    }
}
