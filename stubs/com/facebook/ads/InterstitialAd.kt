// Stand-in for the Facebook Audience Network SDK's interstitial (an ad service, not rebuilt): a
// loaded ad that show() puts on screen; here show() writes it to the Android log.
package com.facebook.ads

import android.util.Log

class InterstitialAd(val placementId: String) {
    fun show() {
        Log.i("InterstitialAd", "shown: $placementId")
    }
}
