/*
 * Drives the desktop end to end through MainActivity: adding apps from the picker, restoring saved
 * cells into pages, drawing the clone mark and scrolling the grid. It also covers renaming,
 * reordering and uninstalling by drag and drop. Each result is checked on the views, on
 * DesktopManager's list and on the apps table, and installs also on the virtual engine.
 */
package com.multi.space

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import com.lody.virtual.client.core.VirtualCore
import com.multi.space.adapter.AppGridHolder
import com.multi.space.db.AppDatabase
import com.multi.space.dialog.AddAppDialog
import com.multi.space.dialog.RenameDialog
import com.multi.space.view.grid.DragPopupWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DesktopTest : AppTest() {

    @Test
    fun addedAppsAreInstalledSavedAndShown() {
        installOnDevice("com.example.chat", "Chat")
        installOnDevice("com.example.mail", "Mail")
        installOnDevice("com.example.maps", "Maps")
        // A system app, which must stay out of the picker.
        installOnDevice("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM)
        val main = startMainAsReturningUser()

        // Every cloneable app: not system apps, not this app. Cancel clears the checks.
        main.findViewById<View>(R.id.btn_add).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as AddAppDialog
        assertEquals(listOf("Chat", "Mail", "Maps"), picker.localApps.map { it.appName }.sorted())
        val title = picker.findViewById<TextView>(R.id.tv_dialog_title)
        assertEquals("Selected 0 of 3", title.text.toString())
        // Clicking a row toggles its check and updates the title count.
        picker.findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Selected 1 of 3", title.text.toString())
        picker.findViewById<View>(R.id.btn_negative).performClick()
        assertFalse(picker.localApps.any { it.checked })

        addApps(main, "Chat", "Mail")
        // Once installed, the waiting layer is gone and the count is back to none.
        val added = ShadowDialog.getLatestDialog() as AddAppDialog
        assertEquals(View.GONE, added.findViewById<View>(R.id.ll_waiting).visibility)
        assertEquals("Selected 0 of 3", added.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"))
        assertTrue(VirtualCore.get().isAppInstalled("com.example.mail"))
        assertFalse(VirtualCore.get().isAppInstalled("com.example.maps"))
        // Both added apps are saved as rows and shown as cells on the first page.
        assertEquals(listOf("Chat", "Mail"), AppDatabase.queryApps().map { it.label }.sorted())
        assertEquals(listOf("Chat", "Mail"), cellLabels(currentGrid(main)).sorted())

        // The same app again is a second copy, in engine user 1.
        addApps(main, "Chat")
        val clone = DesktopManager.getApps().last()
        assertEquals("Chat", clone.label)
        // A second copy of Chat gets clone index 1.
        assertEquals(1, clone.cloneIndex)
        assertTrue(VirtualCore.get().isAppInstalledAsUser(1, "com.example.chat"))
        assertEquals(3, cellLabels(currentGrid(main)).size)

        // Confirm with nothing checked just closes.
        main.findViewById<View>(R.id.btn_add).performClick()
        idle()
        val empty = ShadowDialog.getLatestDialog() as AddAppDialog
        empty.findViewById<View>(R.id.btn_positive).performClick()
        assertFalse(empty.isShowing)
        // Still three rows: confirming with nothing checked adds nothing.
        assertEquals(3, AppDatabase.queryApps().size)
    }

    @Test
    fun savedAppsComeBackInOrderInPagesOfTwelve() {
        val first = startMain()
        // Position 12 - i saves app0 last and app12 first. Ordered by position, page one holds
        // app12 down to app1, and the thirteenth app, app0, starts page two.
        for (i in 0 until 13) saveApp("app$i", position = 12 - i)
        val main = restart(first).get()

        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Thirteen apps at twelve per page make two pages.
        assertEquals(2, pager.adapter!!.count)
        assertEquals((12 downTo 1).map { "app$it" }, cellLabels(currentGrid(main)))
        pager.currentItem = 1
        idle()
        assertEquals(listOf("app0"), cellLabels(currentGrid(main)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCloneIsMarkedAlongTheBottomOfItsIcon() {
        val main = desktopWith("Chat", "Chat")
        // Cell 1 is the second Chat, the clone.
        val icon = (currentGrid(main).getChildAt(1).tag as AppGridHolder).iconView
        val drawn = Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888)
        icon.draw(Canvas(drawn))
        // Reads a pixel two rows above the icon's bottom centre, where the clone mark is drawn.
        assertEquals(Color.parseColor("#849AFF"), drawn.getPixel(icon.width / 2, icon.height - 2))
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun aScrolledGridTellsItsListenerAndDragsThePressedApp() {
        val first = startMain()
        // Positions from 12 down to 1 give the list order app11, app10, ..., app0.
        for (i in 0 until 12) saveApp("app$i", position = 12 - i)
        val grid = currentGrid(restart(first).get())
        var firstShown = -1
        grid.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) { firstShown = first }
        })
        grid.setSelection(8)
        idle()
        // Scrolling to item 8 leaves item 4 as the first one shown.
        assertEquals(4, firstShown)

        val from = longPress(grid, 0)
        // Child 0 is now list item 4, which in that order is app7.
        assertEquals("app7", (shadowOf(app).latestPopupWindow as DragPopupWindow).cellItem.getAppItem().label)
        // Lifting in place ends the drag without a drop on an action.
        touch(grid, MotionEvent.ACTION_UP, from.x, from.y)
        idle()
    }

    @Test
    fun renameByDrop() {
        val main = desktopWith("Chat")

        val grid = currentGrid(main)
        // Action 1 is rename.
        dropOnAction(grid, longPress(grid, 0), 1)
        val dialog = ShadowDialog.getLatestDialog() as RenameDialog
        dialog.findViewById<EditText>(R.id.edit_text).setText("")
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // An empty name shows the name_is_null toast and keeps the dialog open.
        assertEquals(main.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.edit_text).setText("Work chat")
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Work chat"), cellLabels(currentGrid(main)))
        // The new name reaches both the cell and the row.
        assertEquals("Work chat", AppDatabase.queryApps().single().label)
    }

    @Test
    fun reorderByDragIsSaved() {
        val main = desktopWith("Chat", "Mail")

        val grid = currentGrid(main)
        val from = longPress(grid, 0)
        val mail = grid.getChildAt(1)
        // The x centre of Mail's cell, on the pressed row.
        val to = mail.left + mail.width / 2f
        touch(grid, MotionEvent.ACTION_MOVE, to, from.y)
        idle()
        touch(grid, MotionEvent.ACTION_UP, to, from.y)
        idle()

        // The new order is saved in DesktopManager's list and in the table alike.
        assertEquals(listOf("Mail", "Chat"), DesktopManager.getApps().map { it.label })
        assertEquals(listOf("Mail", "Chat"), AppDatabase.queryApps().map { it.label })
        // Dropped on the grid, the image went back to its cell and the popup closed.
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun reorderAfterAnUninstallKeepsPageAndDesktopInStep() {
        val main = desktopWith("Chat", "Mail", "Maps")
        var grid = currentGrid(main)
        // Action 2 is uninstall, here of Mail at cell 1.
        dropOnAction(grid, longPress(grid, 1), 2)
        (shadowOf(app).latestPopupWindow as DragPopupWindow).contentView.findViewById<View>(R.id.btn_uninstall).performClick()
        // The uninstall finishes off the main thread, so the test waits for the row count.
        waitFor { AppDatabase.queryApps().size == 2 }
        idle()

        // Mail's cell is an empty slot now; Chat goes where Maps is.
        grid = currentGrid(main)
        assertEquals(listOf("Chat", "Maps"), cellLabels(grid))
        val from = longPress(grid, 0)
        val maps = grid.getChildAt(2)
        // Chat moves onto Maps' cell at child 2. The page's apps become Maps, Chat, and applyPage
        // writes them from desktop index 0.
        touch(grid, MotionEvent.ACTION_MOVE, maps.left + maps.width / 2f, from.y)
        idle()
        touch(grid, MotionEvent.ACTION_UP, maps.left + maps.width / 2f, from.y)
        idle()
        assertEquals(listOf("Maps", "Chat"), DesktopManager.getApps().map { it.label })
        assertEquals(listOf("Maps", "Chat"), AppDatabase.queryApps().map { it.label })
    }

    @Test
    fun uninstallByDropRemovesOneCopy() {
        val main = desktopWith("Chat", "Chat")

        val grid = currentGrid(main)
        dropOnAction(grid, longPress(grid, 1), 2)
        val popup = shadowOf(app).latestPopupWindow as DragPopupWindow
        // The confirm panel shows and names the app.
        assertEquals(View.VISIBLE, popup.deleteRoot.visibility)
        assertEquals(main.getString(R.string.uninstall, "Chat"), popup.deleteTips.text.toString())

        popup.contentView.findViewById<View>(R.id.btn_uninstall).performClick()
        waitFor { AppDatabase.queryApps().size == 1 }
        idle()
        assertFalse(popup.isShowing)
        // Only the clone at index 1 was removed; the original stays, in engine user 0 as well.
        assertEquals(listOf(0), DesktopManager.getApps().map { it.cloneIndex })
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, "com.example.chat"))
        assertFalse(VirtualCore.get().isAppInstalledAsUser(1, "com.example.chat"))
    }
}
