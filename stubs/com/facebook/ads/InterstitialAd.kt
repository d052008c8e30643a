// Stand-in for the Facebook Audience Network SDK's interstitial (an ad service, not rebuilt): a
// loaded ad that show() puts on screen; here it records that it was shown.
package com.facebook.ads

class InterstitialAd(val placementId: String) {
    var isShown = false
        private set

    fun show() {
        isShown = true
    }
}
