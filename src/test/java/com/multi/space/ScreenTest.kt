/*
 * Checks the desktop's own widgets: the pager's dot indicator, the shortcut and uninstall actions,
 * the clean-up screen and the switch that hides its button. Drags go through the base class
 * helpers longPress and dropOnAction, where the last number picks the action (0 asks for a
 * shortcut, 2 opens the uninstall popup). Effects are then read from the engine (VActivityManager,
 * VirtualCore), from ShortcutManager and from PreferenceStore. keepRunning ticks one app in the
 * white list screen; both white list tests depend on it.
 */
package com.multi.space

import android.content.pm.ShortcutManager
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.multi.space.util.PreferenceStore
import com.multi.space.view.indicator.PageIndicatorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ScreenTest : AppTest() {

    @Test
    fun pageIndicatorFollowsThePager() {
        // Twelve saved apps fill a single page, giving one dot. The thirteenth, added below, opens
        // a second page and a second dot.
        for (i in 0 until 12) saveApp("app$i", position = i)
        installOnDevice("com.example.chat", "Chat")
        val main = restart(startMain()).get()
        PreferenceStore.putBoolean("is_new_user", false)
        val indicator = main.findViewById<PageIndicatorLayout>(R.id.indicator)
        assertEquals(1, indicator.childCount)

        addApps(main, "Chat")
        assertEquals(2, indicator.childCount)
        assertTrue(indicator.getChildAt(0).isSelected)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Turning the pager moves the selection to the second dot.
        pager.currentItem = 1
        idle()
        assertFalse(indicator.getChildAt(0).isSelected)
        assertTrue(indicator.getChildAt(1).isSelected)

        // The only app of the second page goes: its page and dot go too.
        val grid = currentGrid(main)
        // Dropping on action 2 opens a popup whose uninstall button removes the app.
        dropOnAction(grid, longPress(grid, 0), 2)
        (shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_uninstall)).performClick()
        idle()
        // The emptied page is dropped from the adapter, and the selection falls back to the
        // remaining dot.
        assertEquals(1, pager.adapter!!.count)
        assertEquals(1, indicator.childCount)
        assertTrue(indicator.getChildAt(0).isSelected)
    }

    @Test
    fun shortcutByDrop() {
        val main = desktopWith("Chat", "Chat")
        val grid = currentGrid(main)
        // Item 1 is the clone, so the shortcut below carries user 1. Action 0 asks for
        // confirmation first.
        dropOnAction(grid, longPress(grid, 1), 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.shortcut_message, "Chat"), dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.findViewById<View>(R.id.btn_positive).performClick()

        val shortcuts = main.getSystemService(ShortcutManager::class.java)
        // Pinning is not yet done when the click returns, so the test waits for it.
        waitFor { shortcuts.pinnedShortcuts.isNotEmpty() }
        val shortcut = shortcuts.pinnedShortcuts.single()
        assertEquals("Chat", shortcut.shortLabel)
        val intent = shortcut.intent!!
        assertTrue(intent.getBooleanExtra("from_shortcut", false))
        assertEquals("com.example.chat", intent.getStringExtra("app_package_name"))
        assertEquals(1, intent.getIntExtra("app_user_id", -1))
        assertEquals("Chat", intent.getStringExtra("app_name"))
        assertNotNull(shortcut.icon.bitmap)
    }

    @Test
    fun cleanUpStopsAllButTheWhiteListedApps() {
        val main = desktopWith("Chat", "Mail")
        // A process is started for each app under user 0, so both count as running before the
        // clean-up.
        VActivityManager.get().initProcess("com.example.chat", "com.example.chat", 0)
        VActivityManager.get().initProcess("com.example.mail", "com.example.mail", 0)
        // Mail goes into the white list before the clean-up starts.
        keepRunning("Mail")

        main.findViewById<View>(R.id.btn_clear).performClick()
        val clear = shadowOf(main).nextStartedActivity
        assertEquals(ClearActivity::class.java.name, clear.component!!.className)
        val controller = Robolectric.buildActivity(ClearActivity::class.java, clear).setup()
        // The screen is given window focus, and the clean-up runs from there.
        controller.windowFocusChanged(true)
        waitFor { !VActivityManager.get().isAppRunning("com.example.chat", 0) }
        assertTrue(VActivityManager.get().isAppRunning("com.example.mail", 0))
        // After five seconds of idle time the screen has finished itself.
        idle(java.time.Duration.ofSeconds(5))
        assertTrue(controller.get().isFinishing)
    }

    /**
     * Only rows laid out as RecyclerView children are seen, which covers every row while the list
     * fits on screen.
     */
    private fun whiteListRows(screen: ClearWhiteListActivity): List<View> {
        val rows = screen.findViewById<RecyclerView>(R.id.recycleView)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
    }

    /** Checks the app's row in the white list screen and leaves it with back. */
    private fun keepRunning(label: String) {
        val controller = Robolectric.buildActivity(ClearWhiteListActivity::class.java).setup()
        val row = whiteListRows(controller.get()).single { it.findViewById<TextView>(R.id.name).text == label }
        row.findViewById<CheckBox>(R.id.checkbox).performClick()
        // The screen is taken through back and then pause, stop and destroy, so any save tied to
        // leaving it has run before the caller checks.
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
    }

    @Test
    fun whiteListIsSavedAndHandedToTheEngine() {
        val main = desktopWith("Chat", "Mail")
        // slider_bar opens the drawer from the start edge, and the idle lets the opening begin.
        main.findViewById<View>(R.id.slider_bar).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        idle()
        drawer.computeScroll() // a frame's scroll step, which drawing would take
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
        main.findViewById<View>(R.id.menu_clear_white_list).performClick()
        assertEquals(ClearWhiteListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        keepRunning("Chat")
        // The choice is saved under white_list as a map from package to true, and handed to the
        // engine as its process white list.
        assertEquals(mapOf("com.example.chat" to true), PreferenceStore.getAll("white_list"))
        assertEquals(setOf("com.example.chat"), VirtualCore.get().processWhiteList)

        // A fresh white list screen reads the saved choice back and shows only Chat ticked.
        val again = Robolectric.buildActivity(ClearWhiteListActivity::class.java).setup().get()
        val checked = whiteListRows(again).filter { it.findViewById<CheckBox>(R.id.checkbox).isChecked }
            .map { it.findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(listOf("Chat"), checked)
    }

    @Test
    fun clearSwitchHidesTheClearButtonAcrossRestarts() {
        // Set before start so that no guide opens.
        PreferenceStore.putBoolean("is_new_user", false)
        val controller = startMain()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_clear).visibility)
        main.findViewById<View>(R.id.menu_clear_switch).performClick()
        // The switch hides the clear button as INVISIBLE, and the restarted screen keeps it
        // hidden, so the choice is persisted.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.btn_clear).visibility)

        val second = restart(controller).get()
        assertEquals(View.INVISIBLE, second.findViewById<View>(R.id.btn_clear).visibility)
    }
}
