/*
 * A base class for Robolectric tests that run the real App and MainActivity. Helpers put fake
 * installed apps in the package manager and rows in the database, start or restart the activity,
 * and drive the add dialog, the pager grid and drags with synthetic touches. Background threads
 * are waited out by polling with waitFor, while the paused main looper is idled by hand.
 * resetSingletons clears the caches, listeners and lazily opened database objects held in statics.
 */
package com.multi.space

import adnetworks.PlaceholderAdLoader
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.multi.space.db.AppDatabase
import com.multi.space.db.AppSqliteHelper
import com.multi.space.dialog.AddAppDialog
import com.multi.space.model.AppInfo
import com.multi.space.model.AppItem
import com.multi.space.util.ClickThrottle
import com.multi.space.util.PreferenceStore
import com.multi.space.view.grid.DragGridView
import com.multi.space.view.grid.DragPopupWindow
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs each test on a new App that Robolectric starts, and helps drive the app as a user would.
 * The app's singletons outlive a test in Robolectric's class loader, so they are set back after
 * each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Robolectric's application for the current test, cast to the app's own class.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** A user-installed app on the device, with a launcher activity. */
    fun installOnDevice(packageName: String, label: String, flags: Int = 0) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.sourceDir = "/data/app/$packageName/base.apk"
        info.applicationInfo!!.nonLocalizedLabel = label
        // Passing FLAG_SYSTEM makes the app count as a system app, which the picker leaves out.
        info.applicationInfo!!.flags = flags
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(info)
        val launcher = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(launcher)
        val filter = IntentFilter(Intent.ACTION_MAIN)
        filter.addCategory(Intent.CATEGORY_LAUNCHER)
        // The launcher filter makes the package show as launchable, as an installed user app
        // would.
        packageManager.addIntentFilterForActivity(launcher, filter)
    }

    /** A row in the apps table, as the desktop saves an added app. */
    fun saveApp(packageName: String, position: Int = 0, cloneIndex: Int = 0): Int {
        // The label and app name are both the package name, and the icon is an empty drawable.
        val item = AppItem(AppInfo(packageName, ColorDrawable(), "/data/app/$packageName.apk", packageName))
        item.position = position
        item.cloneIndex = cloneIndex
        // Returns the new row's id.
        return AppDatabase.insertApp(item)
    }

    fun startMain(intent: Intent? = null): ActivityController<MainActivity> {
        val launch = intent ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        launch.setClassName(app, MainActivity::class.java.name)
        // setup takes the activity through create, start, post-create, resume and visible before
        // the looper is idled.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
        return controller
    }

    /** A second run: the guide was seen on the first. */
    fun startMainAsReturningUser(): MainActivity {
        PreferenceStore.putBoolean("is_new_user", false)
        PreferenceStore.putBoolean("show_action_guide", true)
        return startMain().get()
    }

    /** A returning user's desktop with these apps, added one at a time (a repeated one is a clone). */
    fun desktopWith(vararg labels: String): MainActivity {
        // Installs each distinct package once, then adds every label in order.
        for (label in labels.distinct()) installOnDevice("com.example." + label.lowercase(), label)
        val main = startMainAsReturningUser()
        for (label in labels) addApps(main, label)
        return main
    }

    /** As a new process starts the app again: App.onCreate, then the launcher activity. */
    fun restart(old: ActivityController<MainActivity>): ActivityController<MainActivity> {
        // The old activity is torn down before App.onCreate runs again, and waitFor lets any
        // background loading that starts settle before the new activity starts.
        old.pause().stop().destroy()
        app.onCreate()
        waitFor { true }
        return startMain()
    }

    /** Runs the main thread's due work, two seconds of it by default, past the throttles. */
    fun idle(duration: Duration = Duration.ofSeconds(2)) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
    }

    /** Lets background threads and the main thread work until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // The deadline is ten seconds of real time, polled every 20 ms.
        val end = System.nanoTime() + 10_000_000_000L
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                // Once the condition holds, one more short sleep and idle lets work queued right
                // behind it finish.
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
        } while (System.nanoTime() < end)
        throw AssertionError("timed out")
    }

    /** Picks apps by label in the + dialog and confirms; the engine installs them. */
    fun addApps(main: MainActivity, vararg labels: String) {
        idle()
        main.findViewById<View>(R.id.btn_add).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AddAppDialog
        val list = dialog.findViewById<RecyclerView>(R.id.recycleView)
        val apps = dialog.localApps
        for (label in labels) {
            // The row is found by the label's index in the dialog's list. This fails if no row
            // with that label is laid out.
            list.findViewHolderForAdapterPosition(apps.indexOfFirst { it.appName == label })!!.itemView.performClick()
        }
        val before = DesktopManager.getApps().size
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // Waits until each picked label has its own new cell.
        if (labels.isNotEmpty()) waitFor { DesktopManager.getApps().size == before + labels.size }
        idle()
        // With labels picked, the dialog must have closed.
        assertTrue(labels.isEmpty() || !dialog.isShowing)
    }

    /** The grid of the pager's current page. */
    fun currentGrid(main: MainActivity): DragGridView {
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Each page's grid is tagged with its page index.
        return pager.findViewWithTag(pager.currentItem)
    }

    /**
     * Only visible children count, so the empty cells left by a removal are skipped.
     */
    fun cellLabels(grid: DragGridView): List<String> =
        (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tv_app_name).text.toString() }

    /** Holds a finger on the cell until the drag starts; returns where it pressed. */
    fun longPress(grid: DragGridView, index: Int): PointF {
        val cell = grid.getChildAt(index)
        // The cell's centre in the grid's coordinates.
        val point = PointF(cell.left + cell.width / 2f, cell.top + cell.height / 2f)
        touch(grid, MotionEvent.ACTION_DOWN, point.x, point.y)
        idle(Duration.ofSeconds(1))
        return point
    }

    /** Moves the dragged image over the action (0 shortcut, 1 rename, 2 uninstall) and drops it. */
    fun dropOnAction(grid: DragGridView, from: PointF, action: Int) {
        val popup = shadowOf(app).latestPopupWindow as DragPopupWindow
        val image = Rect()
        popup.dragImageView.getHitRect(image)
        val target = ActionPagerController.instance.actionItems[action].bounds
        // The finger moves so that the drag image's centre lands on the action's centre. Pressed
        // at (100, 200), with the image centre at (60, 60) and the target centre at (300, 40), the
        // move goes to (340, 180).
        val x = from.x + target.centerX() - image.centerX()
        val y = from.y + target.centerY() - image.centerY()
        touch(grid, MotionEvent.ACTION_MOVE, x, y)
        idle(Duration.ofMillis(500))
        touch(grid, MotionEvent.ACTION_UP, x, y)
        idle()
    }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @After
    fun resetSingletons() {
        // Background work is drained before anything is reset, so it cannot write into the next
        // test's state.
        waitFor { true }
        PlaceholderAdLoader.failing = false
        // Zeroing the last click time lets the next test's first click through.
        field(ClickThrottle::class.java, "lastClickTime").setLong(null, 0L)
        (field(PreferenceStore::class.java, "prefsCache").get(null) as HashMap<*, *>).clear()
        // The open database is closed before its lazies are reset, so the next test opens a new
        // one.
        AppSqliteHelper.instance.close()
        // Kotlin stores a by-lazy property's Lazy in a field named after the property with a
        // $delegate suffix.
        resetLazy(field(AppSqliteHelper::class.java, "instance\$delegate").get(null)) { AppSqliteHelper(App.instance) }
        resetLazy(field(AppDatabase::class.java, "databaseLazy").get(null)) { AppSqliteHelper.instance.writableDatabase }
        (DesktopManager.getApps() as MutableList<*>).clear()
        for (name in listOf("localApps", "whiteList", "eventListener", "listener")) {
            // Clearing these makes the next test read the installed apps and the white list again,
            // and drops listeners bound to old activities.
            field(DesktopManager::class.java, name).set(DesktopManager, null)
        }
        ActionPagerController.instance.dragging = false
        ActionPagerController.instance.visibleRects = null
        ActionPagerController.instance.screenshot = null
    }

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    /** Sets a Kotlin lazy back to its first state, with the initializer given. */
    private fun resetLazy(lazy: Any, initializer: () -> Any) {
        // These field names belong to Kotlin's synchronized lazy. Putting back its initializer and
        // the uninitialized marker makes the next access run the initializer again.
        field(lazy.javaClass, "initializer").set(lazy, initializer)
        val uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null)
        field(lazy.javaClass, "_value").set(lazy, uninitialized)
    }
}
