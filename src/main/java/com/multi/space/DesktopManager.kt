/*
 * Keeps the in-memory desktop list and the apps table aligned. loadApps fills the list from the
 * table, addAll appends new clones and saves them, and removeApp turns a cell into a placeholder.
 * The swap and move calls reorder one page and then renumber and save positions. DesktopCallback
 * hears list changes and removals, and DesktopListener receives the cell, shortcut and rename
 * events this object only forwards. The installed-app list and the white list are each read once
 * and cached for the process.
 */
package com.multi.space

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import com.multi.space.db.AppDatabase
import com.multi.space.model.AppInfo
import com.multi.space.model.AppItem
import com.multi.space.model.CellItem
import com.multi.space.util.PreferenceStore
import com.multi.space.view.grid.GridUtils
import com.multi.space.view.grid.Position

/**
 * The desktop of cloned apps: one list of cells in position order, which the pager shows in pages
 * of PAGE_SIZE, kept in step with the apps table.
 */
object DesktopManager {

    private const val PAGE_SIZE = 12

    /**
     * The desktop's cells. applyPage makes each cell's position equal its index here.
     */
    private val apps = ArrayList<CellItem>()
    private var localApps: List<AppInfo>? = null
    private var whiteList: HashMap<String, Boolean>? = null
    private var eventListener: DesktopListener? = null
    private var listener: DesktopCallback? = null

    interface DesktopListener {
        fun onRename(appItem: AppItem, page: Int)
        fun onShortcut(appItem: AppItem)
        fun onItemLongClick(page: Int, parent: AdapterView<*>, view: View, position: Int)
        fun onItemClick(page: Int, parent: AdapterView<*>, view: View, position: Int)
    }

    interface DesktopCallback {
        fun onRemoved(appItem: AppItem, lastOne: Boolean)
        fun onChanged()
    }

    fun setEventListener(listener: DesktopListener) {
        eventListener = listener
    }

    /**
     * Throws if setEventListener has not run yet.
     */
    fun getItemListener(): DesktopListener = eventListener!!

    fun setListener(listener: DesktopCallback) {
        this.listener = listener
    }

    fun getApps(): List<CellItem> = apps

    /**
     * Reads the saved apps, each with the installed app's icon, and shows them on the main thread.
     */
    fun loadApps() {
        val packageManager = App.instance.packageManager
        // This part runs on the caller's thread. An app that is no longer installed keeps whatever
        // icon the item already had and still gets a cell.
        val items = AppDatabase.queryApps().map { item ->
            if (item is AppItem) {
                try {
                    item.icon = packageManager.getApplicationIcon(item.packageName)
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }
            CellItem(item)
        }
        // The list is replaced only on the main thread, so views reading getApps never see it half
        // filled.
        Handler(Looper.getMainLooper()).post {
            apps.clear()
            apps.addAll(items)
            listener?.onChanged()
        }
    }

    /**
     * Each app becomes a new clone in the engine and a new cell after the last one.
     */
    fun addAll(infos: List<AppInfo>) {
        for (info in infos) {
            val item = AppItem(info)
            item.cloneIndex = VirtualAppManager.prepareUserForPackage(info.packageName)
            // The next position is one past the highest in use, not the list size. Positions 0, 1
            // and 4 give 5, and an empty desktop gives 0.
            item.position = (apps.map { it.position }.maxOrNull() ?: -1) + 1
            // The id returned by the insert is kept so later renames and position saves find the
            // row.
            item.id = AppDatabase.insertApp(item)
            apps.add(CellItem(item))
        }
        listener?.onChanged()
    }

    /**
     * Takes the app off the desktop: the cell stays on its page as a placeholder while the app
     * leaves the desktop list; lastOne tells that a page now holds no app.
     */
    fun removeApp(cellItem: CellItem) {
        // Read the app item before toPlaceholder: afterwards the wrapped item is a placeholder and
        // this cast would throw.
        val item = cellItem.getAppItem()
        cellItem.toPlaceholder()
        apps.remove(cellItem)
        // The size is taken after the removal. Going from 13 apps to 12 gives 12 % 12 == 0, so
        // lastOne is true; going from one app to none is true too.
        listener?.onRemoved(item, apps.size % PAGE_SIZE == 0)
    }

    fun swapApps(from: Int, to: Int, pageItems: List<CellItem>, page: Int) {
        // The cast lets GridUtils reorder the page list in place, so the list passed in must be
        // mutable underneath.
        GridUtils.swapItems(pageItems as MutableList<CellItem>, from, to)
        applyPage(pageItems)
    }

    fun moveApps(from: Int, to: Int, pageItems: List<CellItem>, page: Int): Position {
        GridUtils.moveItem(pageItems as MutableList<CellItem>, from, to)
        applyPage(pageItems)
        return Position(from, to)
    }

    /**
     * Puts the page's apps, in their new order, where the page's apps stand in the desktop list,
     * then saves every position that changed.
     */
    private fun applyPage(pageItems: List<CellItem>) {
        // Placeholders are left out, so they never enter the desktop list or its positions.
        val pageApps = pageItems.filter { it.isAppItem() }
        // The page's apps are written as one contiguous run starting at the lowest of their
        // desktop indices. A page with no apps returns before anything changes.
        val start = pageApps.map { apps.indexOf(it) }.minOrNull() ?: return
        // Example: desktop [Chat, Maps] with page [Chat, empty, Maps] moved to [empty, Maps,
        // Chat]. The page's apps are Maps, Chat and start is 0, so the desktop becomes [Maps,
        // Chat].
        pageApps.forEachIndexed { i, item -> apps[start + i] = item }
        // Renumbers the whole list 0..n-1 and writes only the cells whose position changed, so an
        // unchanged order costs no writes.
        apps.forEachIndexed { i, item ->
            if (item.position != i) {
                item.position = i
                AppDatabase.updatePosition(item.id, i)
            }
        }
    }

    fun update(id: Int, name: String) {
        AppDatabase.updateName(id, name)
    }

    fun createShortcut(appItem: AppItem) {
        eventListener?.onShortcut(appItem)
    }

    fun renameApp(appItem: AppItem, page: Int) {
        eventListener?.onRename(appItem, page)
    }

    /**
     * The apps installed on the device that can be cloned: not system apps, not this app. The list
     * is made once, so the picker's check state stays on the same objects.
     */
    fun getLocalApps(): List<AppInfo> {
        if (localApps == null) {
            val packageManager = App.instance.packageManager
            // The filter parses as (flags and FLAG_SYSTEM) == 0, since named infix calls bind
            // tighter than equality.
            localApps = packageManager.getInstalledApplications(0)
                .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != App.instance.packageName }
                .map { AppInfo(it.packageName, it.loadIcon(packageManager), it.sourceDir, it.loadLabel(packageManager).toString()) }
        }
        return localApps!!
    }

    /**
     * The packages kept running by the clean-up, read once from the "white_list" preferences.
     */
    fun getWhiteList(): HashMap<String, Boolean> {
        if (whiteList == null) {
            val saved = HashMap<String, Boolean>()
            for ((key, value) in PreferenceStore.getAll("white_list")) {
                // Each stored value is cast to Boolean, and the map is fully built before it is
                // cached.
                saved[key] = value as Boolean
            }
            whiteList = saved
        }
        return whiteList!!
    }
}
