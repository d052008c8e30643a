// Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not rebuilt): a loaded ad
// that show() puts on screen; here it records that it was shown.
package com.google.android.gms.ads

class InterstitialAd(val adUnitId: String) {
    var isShown = false
        private set

    fun show() {
        isShown = true
    }
}
