/*
 * Follows a launch from the desktop or a pinned shortcut through to the running clone.
 * MainActivity records a start of AdsActivity, and the tests build that screen by hand from the
 * recorded intent. The ad screen shows a native ad with a skip countdown, or waits for its timeout
 * when no ad arrives. It ends by finishing with RESULT_OK, starting the app's own activity and
 * leaving the engine running it. A desktop tap starts the ad screen for result with request code
 * 1002, while a shortcut starts it plainly; PlaceholderAdLoader.failing turns every ad request
 * into a no-fill failure.
 */
package com.multi.space

import adnetworks.PlaceholderAdLoader
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.callanex.ads.AdConfig
import com.lody.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LaunchTest : AppTest() {

    /** Taps the desktop's first app; returns the ad screen it opens. */
    private fun tapFirstApp(main: MainActivity): AdsActivity {
        val grid = currentGrid(main)
        grid.performItemClick(grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        val intent = shadowOf(main).nextStartedActivityForResult
        // Request code 1002 tags the desktop's launch; its result comes back to MainActivity when
        // the app returns, as the last test here delivers by hand.
        assertEquals(1002, intent.requestCode)
        return openAdScreen(intent.intent)
    }

    private fun openAdScreen(intent: Intent): AdsActivity {
        // setup() takes the screen through create, start, resume and visible, so it is on screen
        // when this returns.
        val ads = Robolectric.buildActivity(AdsActivity::class.java, intent).setup().get()
        waitFor { true }
        return ads
    }

    private fun assertLaunched(ads: AdsActivity, packageName: String) {
        // The ad screen finishes itself when it hands over to the app, so the result code is read
        // only after that.
        waitFor { ads.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ads).resultCode)
        // The started activity belongs to the cloned app's package, not to this app.
        assertEquals(packageName, shadowOf(app).nextStartedActivity.component!!.packageName)
        // The engine must report the package running for the ad screen's user, so a launch that
        // only recorded an intent fails here.
        assertTrue(VActivityManager.get().isAppRunning(packageName, ads.userId))
    }

    @Test
    fun launchWithAdCountsDownAndSkips() {
        // Two entries share a label: the second is the clone, which the extras below show runs as
        // user 1 under the same package name.
        val main = desktopWith("Chat", "Chat")
        val grid = currentGrid(main)
        grid.performItemClick(grid.getChildAt(1), 1, grid.adapter.getItemId(1))
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("com.example.chat", started.getStringExtra("package_name"))
        assertEquals(1, started.getIntExtra("user_id", -1))
        val ads = openAdScreen(started)

        assertEquals(main.getString(R.string.app_start, "Chat"), ads.findViewById<TextView>(R.id.tv_open).text.toString())
        // The one child is the native ad view the loader delivered.
        assertEquals(1, ads.findViewById<FrameLayout>(R.id.ads_native).childCount)
        val skip = ads.findViewById<TextView>(R.id.skip_ads)
        assertEquals(View.VISIBLE, skip.visibility)
        // Reads the countdown from the label's digits. If the label holds 3, seconds = 3, and
        // after one second of idle time the text must be skip_seconds for 2.
        val seconds = skip.text.filter { it.isDigit() }.toString().toInt()
        idle(Duration.ofSeconds(1))
        assertEquals(main.getString(R.string.skip_seconds, seconds - 1), skip.text.toString())
        // It is still counting, so only the click below ends the screen early.
        assertFalse(ads.isFinishing)

        skip.performClick()
        assertLaunched(ads, "com.example.chat")
    }

    @Test
    fun launchWithoutAdWaitsForTheTimeout() {
        // This is a companion flag shared by every loader, so all ad requests in this test fail as
        // with no fill.
        PlaceholderAdLoader.failing = true
        val main = desktopWith("Chat")
        val ads = tapFirstApp(main)
        // With no ad the native container stays empty, and the screen holds instead of finishing
        // at once.
        assertEquals(0, ads.findViewById<FrameLayout>(R.id.ads_native).childCount)
        assertFalse(ads.isFinishing)
        // Three seconds of idle time reach the timeout, after which the app launches as if
        // skipped.
        idle(Duration.ofSeconds(3))
        assertLaunched(ads, "com.example.chat")
    }

    @Test
    fun shortcutIntentOpensTheAdScreenForItsApp() {
        desktopWith("Chat")
        // These are the extras a pinned shortcut carries, as shortcutByDrop in ScreenTest checks.
        val shortcut = Intent().putExtra("from_shortcut", true).putExtra("app_package_name", "com.example.chat")
            .putExtra("app_user_id", 0).putExtra("app_name", "Chat").putExtra("app_raw_name", "Chat")
        val main = startMain(shortcut).get()

        // MainActivity hands the shortcut on and finishes. It starts AdsActivity directly, not for
        // result, with the extras renamed to package_name, user_id and app_name.
        assertTrue(main.isFinishing)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AdsActivity::class.java.name, started.component!!.className)
        assertEquals("com.example.chat", started.getStringExtra("package_name"))
        assertEquals(0, started.getIntExtra("user_id", -1))
        assertEquals("Chat", started.getStringExtra("app_name"))
        val ads = openAdScreen(started)
        ads.findViewById<View>(R.id.skip_ads).performClick()
        assertLaunched(ads, "com.example.chat")
    }

    @Test
    fun anIntentWithoutTheShortcutFlagIsIgnored() {
        val main = startMain(Intent().putExtra("app_package_name", "com.example.chat")).get()
        assertFalse(main.isFinishing)
        // Main may still start other screens, such as the new user's guide, so only a start of
        // AdsActivity counts.
        assertNull(shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == AdsActivity::class.java.name })
    }

    @Test
    fun anAppTheEngineDoesNotHoldIsNotStarted() {
        startMainAsReturningUser()
        val intent = Intent(app, AdsActivity::class.java).putExtra("package_name", "com.example.gone")
            .putExtra("user_id", 0).putExtra("app_name", "Gone")
        val ads = openAdScreen(intent)
        // com.example.gone is not held by the engine, and the ad screen reports it with a toast.
        assertEquals(app.getString(R.string.app_invalid_tips, "Gone"), ShadowToast.getTextOfLatestToast())
        ads.findViewById<View>(R.id.skip_ads).performClick()
        waitFor { true }
        // The skip then neither finishes the screen nor starts anything.
        assertFalse(ads.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mainScreenShowsTheBannerAndOneInterstitial() {
        installOnDevice("com.example.chat", "Chat")
        val controller = startMain()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ff_ads_guide).visibility)
        assertEquals(1, main.findViewById<FrameLayout>(R.id.ads_banner).childCount)
        // Interstitials are counted by entries under the InterstitialAd log tag: one after start,
        // and showing it stamps AdConfig's time.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        assertNotEquals(0L, AdConfig.lastInsertAdsTime)

        // Coming back from a launched app loads the next interstitial.
        addApps(main, "Chat")
        val grid = currentGrid(main)
        grid.performItemClick(grid.getChildAt(0), 0, grid.adapter.getItemId(0))
        val launch = shadowOf(main).nextStartedActivityForResult.intent
        // Pause and stop as when the launched app covers the desktop, deliver the launch result,
        // then bring the desktop back. That return is what loads the second interstitial.
        controller.pause().stop()
        shadowOf(main).receiveResult(launch, Activity.RESULT_OK, null)
        controller.restart().resume()
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size)
    }
}
