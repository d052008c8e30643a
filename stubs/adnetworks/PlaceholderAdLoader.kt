// Stand-in for the ad networks' SDKs behind com.callanex.ads.AdLoader (Google Mobile Ads and the
// Facebook Audience Network, ad services that are not rebuilt). It answers each request at once
// through its AdCallback: a banner or native request (loadAd) with a plain placeholder view, a
// full-screen request (showAd, showAdOrLoad) with the network's interstitial, which the app shows.
// A test may set failing: every request then fails as with no fill.
package adnetworks

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.callanex.ads.AdCallback
import com.callanex.ads.AdLoader

class PlaceholderAdLoader(private val network: Network) : AdLoader {

    enum class Network { GOOGLE, FACEBOOK }

    override fun isAvailable(): Boolean = !failing

    /**
     * Answers synchronously with a local view before returning and fetches nothing, whereas Google
     * Mobile Ads and Audience Network load over the network and call back later.
     */
    override fun loadAd(context: Context, placementId: String, loadWithDelay: Boolean, isPrecache: Boolean, adCallback: AdCallback): Boolean {
        if (failing) return fail(placementId, adCallback)
        val view = TextView(context)
        view.text = "Ad · $network · $placementId"
        view.gravity = Gravity.CENTER
        view.minHeight = (50 * context.resources.displayMetrics.density).toInt()
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(Color.parseColor("#607D8B"))
        adCallback.onLoaded(view)
        return true
    }

    override fun showAd(context: Context, placementId: String, loadWithDelay: Boolean, showForAdMaterial: Boolean, adCallback: AdCallback): Boolean {
        return showAdOrLoad(context, placementId, loadWithDelay, showForAdMaterial, adCallback)
    }

    override fun showAdOrLoad(context: Context, placementId: String, loadWithDelay: Boolean, showForAdMaterial: Boolean, adCallback: AdCallback): Boolean {
        if (failing) return fail(placementId, adCallback)
        val ad: Any = when (network) {
            Network.GOOGLE -> com.google.android.gms.ads.InterstitialAd(placementId)
            Network.FACEBOOK -> com.facebook.ads.InterstitialAd(placementId)
        }
        adCallback.onLoaded(ad)
        return true
    }

    private fun fail(placementId: String, adCallback: AdCallback): Boolean {
        adCallback.onFailed(NO_FILL, "$network has no ad for $placementId")
        return false
    }

    companion object {
        const val NO_FILL = 3

        @JvmStatic
        var failing = false
    }
}
