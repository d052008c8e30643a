/*
 * Callback contract for an ad load: either the loaded ad object or a failure code and message.
 */
package com.callanex.ads

interface AdCallback {
    fun onLoaded(ad: Any?)

    fun onFailed(failCode: Int, failMessage: String?)
}
