/*
 * Covers the prompts and side screens around the desktop: update dialogs driven by remote settings
 * in ConfigManager, the rating dialog, the store link, feedback mail and the first-run guides.
 * Most of their state lives in PreferenceStore keys such as LAST_UPDATE_SHOW_TIME,
 * first_open_time, app_click_count and is_new_user. The tests read those keys or set them
 * directly, which moves a timer or counter past its threshold without waiting. Dialogs are found
 * through ShadowDialog.getLatestDialog and screens through the recorded started intents. Pause
 * followed by resume imitates the user coming back to a screen, which is when most prompts are
 * checked.
 */
package com.multi.space

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.callanex.config.ConfigManager
import com.multi.space.dialog.GradeDialog
import com.multi.space.dialog.PromptDialog
import com.multi.space.guide.GuideActivity
import com.multi.space.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class PromptsTest : AppTest() {

    /**
     * Sets the remote minimum version above the installed one (without it the about screen reports
     * no update needed). It also chooses whether the prompt may be declined.
     */
    private fun requireUpdate(forced: Boolean) {
        ConfigManager.settings.setProperty("min_version_code", "2")
        ConfigManager.settings.setProperty("force_update", forced.toString())
    }

    @Test
    fun aboutChecksForUpdates() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.check_update).performClick()
        assertEquals(about.getString(R.string.not_need_update), ShadowToast.getTextOfLatestToast())
        // An up-to-date app gets only the toast, no dialog.
        assertNull(ShadowDialog.getLatestDialog())

        requireUpdate(false)
        about.findViewById<View>(R.id.check_update).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PromptDialog
        assertTrue(dialog.isShowing)
        // An optional update keeps its decline button and can be cancelled, and the accept button
        // opens the store page for this package.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals("market://details?id=com.multi.space", shadowOf(app).nextStartedActivity.dataString)
        dialog.dismiss()

        requireUpdate(true)
        about.findViewById<View>(R.id.check_update).performClick()
        val forced = ShadowDialog.getLatestDialog() as PromptDialog
        // A forced update hides decline as INVISIBLE, so it keeps its place in the layout, and the
        // dialog cannot be cancelled by back or an outside tap.
        assertEquals(View.INVISIBLE, forced.findViewById<View>(R.id.btn_negative).visibility)
        assertFalse(shadowOf(forced).isCancelable)
    }

    @Test
    fun mainScreenAsksForTheUpdateOncePerDay() {
        requireUpdate(true)
        val controller = startMain()
        val dialog = ShadowDialog.getLatestDialog() as PromptDialog
        assertTrue(dialog.isShowing)
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        // The prompt stamps the time it was shown, and that stamp limits it to one showing per
        // day.
        assertNotEquals(0L, PreferenceStore.getLong("LAST_UPDATE_SHOW_TIME", 0L))
        // While the update prompt shows, main starts no other screen, not even the new user's
        // guide.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        dialog.dismiss()
        // A resume within the same day does not bring the prompt back.
        controller.pause().resume()
        idle()
        assertFalse(dialog.isShowing)
        // Without the update prompt, the new user's guide gets its turn.
        assertEquals(GuideActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        // Moving the stamp 25 hours back puts the last showing more than a day ago, so the next
        // resume shows the same dialog again.
        PreferenceStore.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        controller.pause().resume()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun rateFromTheMenuOpensTheStore() {
        val main = startMainAsReturningUser()
        main.findViewById<View>(R.id.menu_praise).performClick()
        val dialog = ShadowDialog.getLatestDialog() as GradeDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        val market = shadowOf(main).nextStartedActivity
        // The rate button opens the store through an ACTION_VIEW market link and closes the
        // dialog.
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.multi.space", market.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutAStoreAppTheStoreWebPageOpens() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.multi.space"))
        val browser = ResolveInfo()
        browser.activityInfo = ActivityInfo()
        browser.activityInfo.packageName = "com.example.browser"
        browser.activityInfo.name = "Browser"
        // Only a browser resolves the https page. With checkActivities(true), Robolectric throws
        // ActivityNotFoundException for an intent nothing resolves, so the market link fails and
        // openMarket falls back to the web page.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, browser)
        shadowOf(app).checkActivities(true)
        com.multi.space.market.MarketLauncher.openMarket(app)
        assertEquals(web.dataString, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun ratingPromptWaitsForDaysAndClicksThenShowsOnce() {
        installOnDevice("com.example.chat", "Chat")
        val controller = startMain()
        val main = controller.get()
        // The first start stamps first_open_time.
        val firstOpen = PreferenceStore.getLong("first_open_time", 0L)
        assertNotEquals(0L, firstOpen)
        // Cleared so that no guide starts and the rating rule alone decides.
        PreferenceStore.putBoolean("is_new_user", false)
        addApps(main, "Chat")
        val grid = currentGrid(main)
        // Five app clicks on the first day: clicks alone do not bring the rating dialog.
        repeat(5) { grid.performItemClick(grid.getChildAt(0), 0, 0) }
        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog() is GradeDialog)

        val fourDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)
        // Four days since first open, but the count is set back to 4: still no dialog, so both
        // conditions must hold.
        PreferenceStore.putLong("first_open_time", fourDaysAgo)
        PreferenceStore.putInt("app_click_count", 4)
        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog() is GradeDialog)

        // One more click makes the count 5 with the days passed, and the next resume shows the
        // dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        controller.pause().resume()
        val dialog = ShadowDialog.getLatestDialog() as GradeDialog
        assertTrue(dialog.isShowing)
        // Once closed, it does not return on a later resume.
        dialog.findViewById<View>(R.id.close).performClick()
        controller.pause().resume()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun feedbackNeedsTenCharactersThenMailsIt() {
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val feedback = controller.get()
        // This text is nine characters, below the ten the send button needs.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("Too short")
        feedback.findViewById<View>(R.id.send).performClick()
        assertEquals(feedback.getString(R.string.less_10_word), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(feedback).nextStartedActivity)

        // With a long enough text and a contact, sending builds an ACTION_SENDTO mailto intent
        // whose body begins with the text and ends with the contact.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("The clone of Chat stops at start")
        feedback.findViewById<EditText>(R.id.et_contact).setText("me@example.com")
        feedback.findViewById<View>(R.id.send).performClick()
        val mail = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@support.example", mail.dataString)
        assertEquals("多开反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.startsWith("The clone of Chat stops at start") && body.endsWith("me@example.com"))
        // Returning from the mail app finishes the feedback screen.
        controller.pause().resume()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun feedbackWithoutAMailAppSaysSo() {
        // Nothing is registered to resolve the mailto intent, so the start throws and the screen
        // shows the no_email toast instead.
        shadowOf(app).checkActivities(true)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("The clone of Chat stops at start")
        feedback.findViewById<View>(R.id.send).performClick()
        assertEquals(feedback.getString(R.string.no_email), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstRunShowsTheGuidesAndTheSecondRunNeither() {
        val controller = startMain()
        val main = controller.get()
        val started = shadowOf(main).nextStartedActivityForResult
        // A new user's first start opens the guide for result with request code 1001.
        assertEquals(1001, started.requestCode)
        val guideController = Robolectric.buildActivity(GuideActivity::class.java, started.intent).setup()
        val guide = guideController.get()
        // Back does not close the guide. Only its positive button finishes it, with RESULT_OK, and
        // clears is_new_user.
        guide.onBackPressed()
        assertFalse(guide.isFinishing)
        guide.findViewById<View>(R.id.btn_positive).performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertFalse(PreferenceStore.getBoolean("is_new_user", true))

        // Delivering the guide's result to main is what opens the in-screen guide popup.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(guide).resultIntent)
        idle()
        val popup = shadowOf(app).latestPopupWindow as GuidePopupWindow
        assertTrue(popup.isShowing)
        // While the popup shows, each back in main advances it a step instead of leaving: step
        // two, then step three, then the popup closes with main still open.
        main.onBackPressed()
        assertEquals(View.VISIBLE, popup.contentView.findViewById<View>(R.id.guide_2).visibility)
        main.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, popup.guide3View.visibility)
        main.onBackPressed()
        assertFalse(popup.isShowing)
        assertFalse(main.isFinishing)

        // Cleared so that the first run's recorded starts cannot satisfy the check below.
        shadowOf(app).clearNextStartedActivities()
        val second = restart(controller).get()
        assertNull(shadowOf(second).nextStartedActivity)
        // The second run starts no guide and opens no new popup, so the latest popup is still the
        // first run's.
        assertEquals(popup, shadowOf(app).latestPopupWindow)
    }
}
