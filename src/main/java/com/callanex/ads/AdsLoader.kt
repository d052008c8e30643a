/*
 * Every public load goes through load(), which asks the AdMob loader first and asks the Facebook
 * loader with the scene's placement id only when that request fails. Interstitials go through
 * showAdOrLoad and banners and native ads through loadAd. The caller's callback gets the first
 * success or the last failure. initialize and markShown only write install and interstitial times
 * into AdConfig.
 */
package com.callanex.ads

import adnetworks.PlaceholderAdLoader
import android.content.Context
import android.util.Log

/**
 * Loads each scene's ad from AdMob with the unit ids in AdConfig, and from Facebook with the
 * placement ids when AdMob has none. Banners and native ads come as views, interstitials as the
 * network's ad object, which the caller shows.
 */
object AdsLoader {
    /**
     * There is one fixed loader per network, and the object holds no other state, so every
     * screen's calls share the same two loaders.
     */
    private val admob: AdLoader = PlaceholderAdLoader(PlaceholderAdLoader.Network.GOOGLE)
    private val facebook: AdLoader = PlaceholderAdLoader(PlaceholderAdLoader.Network.FACEBOOK)

    fun initialize(context: Context) {
        AdConfig.initUserInstallTime()
    }

    fun loadBanner(context: Context, callback: AdCallback) {
        load(context, AdConfig.SceneNames.sceneBanner, AdConfig.AdUnitIds.secondAdUnitId, AdConfig.PlacementIds.placementOne, false, callback)
    }

    fun loadInterstitial(context: Context, callback: AdCallback) {
        // The true flag sends the interstitial to showAdOrLoad in request. Banner and native ads
        // pass false and use loadAd.
        load(context, AdConfig.SceneNames.sceneInsert, AdConfig.AdUnitIds.thirdAdUnitId, AdConfig.PlacementIds.placementTwo, true, callback)
    }

    fun loadNativeAd(context: Context, callback: AdCallback) {
        load(context, AdConfig.SceneNames.sceneNative, AdConfig.AdUnitIds.fourthAdUnitId, AdConfig.PlacementIds.placementThree, false, callback)
    }

    /**
     * Records when an interstitial was last shown.
     */
    fun markShown() {
        AdConfig.lastInsertAdsTime = System.currentTimeMillis()
    }

    /**
     * The networks keep no state per screen, so a resumed screen needs nothing from them.
     */
    fun onResume(context: Context) {
    }

    private fun load(context: Context, scene: String, unitId: String, placementId: String, fullScreen: Boolean, callback: AdCallback) {
        Log.d("AdsLoader", "load $scene")
        // The wrapper forwards a success unchanged and turns any failure into the Facebook
        // request, so the caller never hears AdMob's failure code or message.
        request(admob, context, unitId, fullScreen, object : AdCallback {
            override fun onLoaded(ad: Any?) {
                callback.onLoaded(ad)
            }

            override fun onFailed(failCode: Int, failMessage: String?) {
                request(facebook, context, placementId, fullScreen, callback)
            }
        })
    }

    private fun request(loader: AdLoader, context: Context, id: String, fullScreen: Boolean, callback: AdCallback) {
        // An unavailable network fails at once with code -1 and the id in the message. For AdMob
        // this moves the turn on to Facebook; for Facebook it ends the chain.
        if (!loader.isAvailable()) {
            callback.onFailed(-1, "$id: network unavailable")
        } else if (fullScreen) {
            loader.showAdOrLoad(context, id, false, true, callback)
        } else {
            loader.loadAd(context, id, false, false, callback)
        }
    }
}
