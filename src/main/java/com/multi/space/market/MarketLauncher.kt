/*
 * Sends the user to the store listing of the running app's own package, trying the market scheme
 * first and the web address second.
 */
package com.multi.space.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object MarketLauncher {

    /**
     * Opens this app's page in the store app, or the store's web page when no store app is
     * installed.
     */
    fun openMarket(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(viewIntent("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    private fun viewIntent(uri: String): Intent {
        // NEW_TASK lets the start succeed from a context that is not an activity.
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
