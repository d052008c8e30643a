// Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not rebuilt): a loaded ad
// that show() puts on screen; here show() writes it to the Android log.
package com.google.android.gms.ads

import android.util.Log

class InterstitialAd(val adUnitId: String) {
    fun show() {
        Log.i("InterstitialAd", "shown: $adUnitId")
    }
}
