/*
 * Sends Firebase Analytics SELECT_CONTENT events for app-item clicks, shortcuts, installs and
 * named show or click events, all through one shared FirebaseAnalytics instance. Each method
 * builds a fresh Bundle, fills ITEM_ID and ITEM_NAME where it has them, and sets CONTENT_TYPE to a
 * fixed string. That tag is what tells the kinds apart, since they all share one event name.
 * App.instance must be set before the first call.
 */
package com.multi.space.events

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.multi.space.App
import com.multi.space.model.AppInfo
import com.multi.space.model.AppItem

object AnalyticsLogger {

    /**
     * Created on first read of analytics, not when the object is loaded.
     */
    private val analyticsLazy = lazy {
        FirebaseAnalytics.getInstance(App.instance.applicationContext)
    }

    val analytics by analyticsLazy

    fun logItemClick(appItem: AppItem) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appItem.packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appItem.label)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logShortcut(appName: String, packageName: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logInstall(appInfo: AppInfo) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appInfo.packageName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appInfo.appName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "install")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Named events carry no ITEM_ID, and they differ from logClick only by the show tag.
     */
    fun logShow(event: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun logClick(event: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

}
