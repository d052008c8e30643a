/*
 * Contract for an ad source: loadAd and the two show methods each take a context, a placement id,
 * a delay flag and an AdCallback, and return a Boolean.
 */
package com.callanex.ads

import android.content.Context

interface AdLoader {
    fun isAvailable(): Boolean

    fun loadAd(context: Context, placementId: String, loadWithDelay: Boolean, isPrecache: Boolean, adCallback: AdCallback): Boolean

    fun showAd(context: Context, placementId: String, loadWithDelay: Boolean, showForAdMaterial: Boolean, adCallback: AdCallback): Boolean

    fun showAdOrLoad(context: Context, placementId: String, loadWithDelay: Boolean, showForAdMaterial: Boolean, adCallback: AdCallback): Boolean
}
