/*
 * Runs the home screen of an app that hosts cloned apps: a paged grid of clone icons, a side
 * drawer menu, add and clear buttons, banner and interstitial ads, and update, rating and guide
 * prompts. onCreate checks the CPU ABI first and stops with a dialog if it fails; otherwise it
 * connects DesktopManager's two listener interfaces to dialogs and to background install and
 * uninstall work, then binds the pager to the page indicator. Tapping an app goes through
 * AdsActivity with request code 1002, and the guide uses 1001; onActivityResult and onRestart act
 * on those results. A shortcut intent, at launch or through onNewIntent, is passed straight on to
 * AdsActivity and this activity finishes.
 */
package com.multi.space

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.crashlytics.android.Crashlytics
import com.multi.space.adapter.AppGridAdapter
import com.multi.space.adapter.AppGridHolder
import com.multi.space.adapter.AppPagerAdapter
import com.multi.space.db.AppDatabase
import com.multi.space.dialog.AddAppDialog
import com.multi.space.dialog.GradeDialog
import com.multi.space.dialog.GradeHelper
import com.multi.space.dialog.PromptDialog
import com.multi.space.dialog.RenameDialog
import com.multi.space.dialog.UpdateChecker
import com.multi.space.util.PreferenceStore
import com.multi.space.util.DisplayUtils
import com.multi.space.util.BackgroundExecutor
import com.multi.space.util.ClickThrottle
import com.multi.space.util.CpuAbiChecker
import com.multi.space.util.LauncherIconHelper
import com.multi.space.util.ShortcutHelper
import com.multi.space.guide.GuideActivity
import com.multi.space.model.AppInfo
import com.multi.space.model.AppItem
import com.multi.space.view.grid.DragGridView
import com.multi.space.view.indicator.PageIndicatorLayout
import com.multi.space.view.scrolllayout.ScrollLayout
import com.multi.space.view.indicator.ScaleIndicatorAnimator
import com.multi.space.events.AnalyticsLogger
import com.multi.space.market.MarketLauncher
import com.multi.space.toast.ToastUtils
import com.callanex.ads.AdCallback
import com.callanex.ads.AdsLoader

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate after the DesktopManager listeners are registered. Those listeners and
     * onActivityResult call notifyDataSetChanged on it to rebuild the pages.
     */
    private lateinit var pagerAdapter: AppPagerAdapter

    /**
     * Built on first use only. The positive button opens the market and leaves the dialog open;
     * the negative button only dismisses it. showUpdateDialog hides the negative button when the
     * update is forced.
     */
    val updateDialog by lazy {
        val dialog = PromptDialog(this)
        dialog.setTitleText(getString(R.string.update_title))
        dialog.setMessageText(getString(R.string.update_message))
        dialog.setPositiveListener(View.OnClickListener {
            MarketLauncher.openMarket(this@MainActivity)
        })
        dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
        dialog
    }

    /**
     * Created on first use, either from the praise menu row or when onResume finds a rating prompt
     * due.
     */
    val gradeDialog by lazy {
        GradeDialog(this)
    }

    /**
     * Replaced by a new dialog on each tap of the add button. The install callback works on a
     * local copy captured at creation time, so a later replacement does not affect it.
     */
    var addDialog: AddAppDialog? = null
    /**
     * Non-null only while the guide popup exists. Its dismiss callback clears it, and
     * onBackPressed steps through the guide while it is showing.
     */
    var actionGuide: GuidePopupWindow? = null
    /**
     * Set when AdsActivity returns RESULT_OK for request 1002. onRestart reads it once and clears
     * it.
     */
    private var needRefresh = false
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Created with the activity on the main thread. It delays inserting the banner and opening the
     * guide popup.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the required ABI, the dialog is shown and all setup is skipped, including
        // setContentView. The dialog's dismiss listener then finishes the activity.
        if (!CpuAbiChecker.hasSpecialAbi()) {
            showUnsupportedDialog()
            return
        }
        setContentView(R.layout.activity_main)
        // This call may call finish(), but the setup below still runs, because finish only
        // schedules teardown.
        handleShortcutIntent(intent)

        findViewById<ImageView>(R.id.slider_bar).setOnClickListener { findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START) }

        adjustIndicatorMargin()


        // The controller reports confirm or cancel, and each one switches the window to one of the
        // two FullScreenHelper modes.
        ActionPagerController.instance.statusListener = object : ActionCallback {
            override fun onConfirm() {
                FullScreenHelper.enableLayoutFullScreen(window)
            }

            override fun onCancel() {
                FullScreenHelper.enableFullScreen(window)
            }
        }
        // The window starts with a translucent status bar in layout-fullscreen mode, the same mode
        // that onConfirm restores.
        FullScreenHelper.setTranslucentStatus(true, window)
        FullScreenHelper.enableLayoutFullScreen(window)
        // The controller must hold these views before showPager or startDrag are called from the
        // listeners below.
        ActionPagerController.instance.bindViews(findViewById<ViewPager>(R.id.viewpager), findViewById<LinearLayout>(R.id.ll_action_view), findViewById<ImageView>(R.id.slider_bar))

        DesktopManager.setEventListener(object : DesktopManager.DesktopListener {
            // An empty name shows a toast and keeps the dialog open. Otherwise the label is
            // changed on the item and saved through DesktopManager.update, then only that page's
            // grid is redrawn.
            override fun onRename(appItem: AppItem, page: Int) {
                val dialog = RenameDialog(this@MainActivity)
                dialog.setPositiveListener(View.OnClickListener {
                    val newName = dialog.getInputEditText().text.toString()
                    if (newName.isEmpty()) {
                        ToastUtils.show(this@MainActivity, getString(R.string.name_is_null))
                    } else {
                        appItem.label = newName
                        DesktopManager.update(appItem.id, appItem.label)
                        // Each page's DragGridView is tagged with its page index, so
                        // findViewWithTag(page) returns the grid for that page while it is
                        // attached to the pager.
                        val view = findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(page)
                        (view.adapter as AppGridAdapter).notifyDataSetChanged()
                        dialog.dismiss()
                    }
                })
                dialog.setTitleText(getString(R.string.rename_title))
                dialog.setAppIcon(appItem)
                dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }

            override fun onShortcut(appItem: AppItem) {
                val dialog = PromptDialog(this@MainActivity)
                dialog.setTitleText(getString(R.string.shortcut_title))
                dialog.setMessageText(getString(R.string.shortcut_message, appItem.label))
                dialog.setAppIcon(appItem)
                dialog.setPositiveListener(View.OnClickListener {
                    dialog.dismiss()
                    // The action pager is shown before the shortcut work is queued on the
                    // background executor.
                    ActionPagerController.instance.showPager()
                    BackgroundExecutor.executeBlock {
                        // An item with an empty rawName gets no shortcut; the dialog is still
                        // dismissed.
                        if (!TextUtils.isEmpty(appItem.rawName)) {
                            // Android 8.0 (API 26) and later use pinned shortcuts. Older versions
                            // use the install intent, labelled with the item's name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ShortcutHelper.requestPinShortcut(this@MainActivity, appItem)
                            } else {
                                // The icon bitmap is the screenshot captured in onItemLongClick.
                                // It must be non-null by this point, or the !! throws.
                                ShortcutHelper.installShortcut(ShortcutHelper.createShortcutIntent(appItem), appItem.label, ActionPagerController.instance.screenshot!!)
                            }
                        }
                    }
                })
                dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }

            override fun onItemLongClick(page: Int, parent: AdapterView<*>, view: View, position: Int) {
                // A long-press during a drag that is already running is ignored. Otherwise the
                // drag starts, and a bitmap of the pressed icon is kept for later shortcut
                // creation.
                if (!ActionPagerController.instance.dragging) {
                    ActionPagerController.instance.startDrag(parent as DragGridView)
                    parent.beginDrag(position, view)
                    ActionPagerController.instance.screenshot = LauncherIconHelper.create((view.tag as AppGridHolder).iconView)
                }
            }

            override fun onItemClick(page: Int, parent: AdapterView<*>, view: View, position: Int) {
                // Each cell's tag is its AppGridHolder, and the holder carries the item.
                val appItem = (view.tag as AppGridHolder).data
                // Only app cells open the ad screen. Clicks on placeholders do nothing here.
                if (appItem.isAppItem()) {
                    // Each app launch raises the click count kept by GradeHelper before
                    // AdsActivity opens.
                    GradeHelper.incrementClickCount()
                    AnalyticsLogger.logItemClick(appItem.getAppItem())
                    val intent = Intent(this@MainActivity, AdsActivity::class.java)
                    // AdsActivity gets the package, the clone index as user_id, and the label. Its
                    // result arrives as request 1002.
                    intent.putExtra("package_name", appItem.packageName)
                    intent.putExtra("user_id", appItem.cloneIndex)
                    intent.putExtra("app_name", appItem.label)
                    startActivityForResult(intent, 1002)
                }
            }
        })

        DesktopManager.setListener(object : DesktopManager.DesktopCallback {
            override fun onRemoved(appItem: AppItem, lastOne: Boolean) {
                // The uninstall work runs in the background. The shortcut is removed first. If the
                // database holds more than one row for the package, only this clone's user is
                // uninstalled; otherwise the whole package is removed. For example, with two
                // clones the count is 2, so only this user goes; with the last copy the count is
                // 1, so the package goes. The count is taken before deleteApp, so it includes this
                // item.
                BackgroundExecutor.execute(true, Runnable {
                    ShortcutHelper.uninstallShortcut(ShortcutHelper.createShortcutIntent(appItem), appItem.label)
                    if (AppDatabase.countApps(appItem.packageName) > 1) {
                        VirtualAppManager.uninstallForUser(appItem.packageName, appItem.cloneIndex)
                    } else {
                        VirtualAppManager.uninstall(appItem.packageName)
                    }
                    AppDatabase.deleteApp(appItem.id)
                })
                // The UI refreshes at once, without waiting for the background work. When the last
                // item is removed the page set changes, so the adapter and indicator rebuild;
                // otherwise only the current page's grid redraws.
                if (lastOne) {
                    pagerAdapter.notifyDataSetChanged()
                    findViewById<PageIndicatorLayout>(R.id.indicator).refresh()
                } else {
                    // The current page index is also that page's grid tag.
                    val view = findViewById<ViewPager>(R.id.viewpager).findViewWithTag<DragGridView>(findViewById<ViewPager>(R.id.viewpager).currentItem)
                    (view.adapter as AppGridAdapter).notifyDataSetChanged()
                }
            }

            // A general change rebuilds every page and the indicator dots.
            override fun onChanged() {
                pagerAdapter.notifyDataSetChanged()
                findViewById<PageIndicatorLayout>(R.id.indicator).refresh()
            }
        })
        pagerAdapter = AppPagerAdapter()
        findViewById<ViewPager>(R.id.viewpager).setPageTransformer(false, CardPageTransformer())
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        // Every scroll callback is forwarded to the indicator, so its animation follows the
        // pager's movement.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                findViewById<PageIndicatorLayout>(R.id.indicator).onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<PageIndicatorLayout>(R.id.indicator).onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                findViewById<PageIndicatorLayout>(R.id.indicator).onPageSelected(position)
            }
        })
        findViewById<PageIndicatorLayout>(R.id.indicator).animate(true).setAnimator(ScaleIndicatorAnimator::class.java).setViewPager(findViewById<ViewPager>(R.id.viewpager))

        findViewById<FloatingActionButton>(R.id.btn_add).setOnClickListener(View.OnClickListener {
            ClickThrottle.throttle {
                AnalyticsLogger.logClick("show_shortcut")
                // The local val pins this dialog instance for the callback below, even if the add
                // button is tapped again.
                addDialog = AddAppDialog(this@MainActivity)
                val dialog = addDialog!!
                dialog.setSelectListener(object : AddAppDialog.SelectListener {
                    override fun onAppsSelected(apps: List<AppInfo>) {
                        // The selected APKs install one at a time on the background executor while
                        // the dialog shows its waiting state.
                        dialog.showWaiting(true)
                        val installed = ArrayList<AppInfo>()
                        BackgroundExecutor.executeBlock {
                            for (item in apps) {
                                val result = VirtualAppManager.installApk(item.apkPath)
                                // A null result is logged and skipped, so that app is never added
                                // to the desktop.
                                if (result == null) {
                                    Crashlytics.log(Log.INFO, "cpx", item.packageName + " install result is null")
                                    continue
                                }
                                // An app counts as installed if the install reported success or
                                // the package is already present. Because Boolean or does not
                                // short-circuit, isInstalled is queried in both cases.
                                if (result.isSuccess or VirtualAppManager.isInstalled(item.packageName)) {
                                    AnalyticsLogger.logInstall(item)
                                    installed.add(item)
                                }
                                Crashlytics.log(Log.INFO, "cpx", item.packageName + " install result " + result.isSuccess)
                            }

                            // Back on the UI thread, the waiting state is cleared and the
                            // installed list is added, even when it is empty. The dialog is
                            // dismissed only if the activity still exists.
                            runOnUiThread(Runnable {
                                dialog.showWaiting(false)
                                DesktopManager.addAll(installed)
                                if (!this@MainActivity.isDestroyed) {
                                    dialog.dismiss()
                                }
                            })
                        }
                    }
                })
                addDialog!!.show()
            }
        })
        findViewById<FloatingActionButton>(R.id.btn_clear).setOnClickListener(View.OnClickListener {
            AnalyticsLogger.logClick("show_shortcut")
            // ClearActivity opens with a custom enter animation. The 0 means this screen has no
            // exit animation.
            val intent = Intent(this@MainActivity, ClearActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.clear_translucent_enter, 0)
        })

        setScrollMinOffset()

        setupMenuListeners()
        loadBannerAd()
        loadInterstitialAd()
    }

    /**
     * Runs from onCreate and again from onRestart after AdsActivity returns successfully. Load
     * failures are ignored.
     */
    private fun loadInterstitialAd() {
        AdsLoader.loadInterstitial(this, object : AdCallback {
            override fun onLoaded(ad: Any?) {
                try {
                    // Only the two known interstitial types are shown, and any exception is sent
                    // to the crash log.
                    if (ad is com.google.android.gms.ads.InterstitialAd) {
                        ad.show()
                    }
                    if (ad is com.facebook.ads.InterstitialAd) {
                        ad.show()
                    }
                    // Runs whenever show does not throw, even if the ad matched neither type.
                    AdsLoader.markShown()
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }

            override fun onFailed(code: Int, message: String?) {
            }
        })
    }

    private fun loadBannerAd() {
        AdsLoader.loadBanner(this, object : AdCallback {
            override fun onLoaded(ad: Any?) {
                // The banner is inserted 300 ms after it loads. This delay is the only reason the
                // handler is used here.
                handler.postDelayed({

                    var params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    // The loader's ad object must be a View, or this cast throws. It is detached
                    // from any old parent first, because a View can have only one parent and
                    // addView would reject it.
                    val adView = ad as View
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    findViewById<FrameLayout>(R.id.ads_banner).addView(adView, params)
                    // The banner frame only becomes visible once a banner has actually been added.
                    findViewById<FrameLayout>(R.id.ff_ads_guide).visibility = View.VISIBLE
                }, 300)
            }

            override fun onFailed(code: Int, message: String?) {
            }
        })
    }

    private fun adjustIndicatorMargin() {
        (findViewById<PageIndicatorLayout>(R.id.indicator).layoutParams as RelativeLayout.LayoutParams).topMargin = DisplayUtils.dpToPx(this, 96f) * 3 + DisplayUtils.dpToPx(this, 90f)
        // Setting the same params object again makes the view request a new layout, which applies
        // the changed margin.
        findViewById<PageIndicatorLayout>(R.id.indicator).layoutParams = findViewById<PageIndicatorLayout>(R.id.indicator).layoutParams
    }

    private fun setScrollMinOffset() {
        findViewById<ScrollLayout>(R.id.scrollLayout).setMinOffset(DisplayUtils.dpToPx(this, 80f))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents delivered to a running instance get the same shortcut routing as at launch.
        handleShortcutIntent(intent)
    }

    /**
     * 处理快捷方式图标点击
     */
    fun handleShortcutIntent(intent: Intent?) {
        if (intent == null) return

        val isShortcut = intent.getBooleanExtra("from_shortcut", false)
        // Ordinary launches return here and the normal screen stays up.
        if (!isShortcut) return

        // Missing int extras become 0. Missing strings stay null and are passed on to AdsActivity
        // unchanged.
        val userId = intent.getIntExtra("app_user_id", 0)
        val appName = intent.getStringExtra("app_name")
        val originalName = intent.getStringExtra("app_raw_name")
        val packageName = intent.getStringExtra("app_package_name")
        val appId = intent.getIntExtra("app_id", 0)

        AnalyticsLogger.logShortcut(originalName, packageName)
        val adsIntent = Intent(this@MainActivity, AdsActivity::class.java)
        adsIntent.putExtra("package_name", packageName)
        adsIntent.putExtra("user_id", userId)
        adsIntent.putExtra("app_name", appName)
        // Started without a request code, so no 1002 result comes back. This activity then
        // finishes, which makes the shortcut go straight to the app.
        startActivity(adsIntent)
        finish()
    }

    fun setupMenuListeners() {
        // The switch state is restored from "switch_clear", defaulting to true, before any
        // listener is attached, so restoring it writes nothing back. When the switch is off,
        // INVISIBLE hides the clear button but keeps its layout space.
        findViewById<SwitchCompat>(R.id.switch_clear).isChecked = (PreferenceStore.getBoolean("switch_clear", true))
        if (findViewById<SwitchCompat>(R.id.switch_clear).isChecked) {
            findViewById<FloatingActionButton>(R.id.btn_clear).visibility = View.VISIBLE
        } else {
            findViewById<FloatingActionButton>(R.id.btn_clear).visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.menu_clear_white_list).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@MainActivity, ClearWhiteListActivity::class.java)
            startActivity(intent)
        })
        findViewById<LinearLayout>(R.id.menu_feedback).setOnClickListener(View.OnClickListener {

            val intent = Intent(this@MainActivity, FeedbackActivity::class.java)
            startActivity(intent)
        })
        // Tapping the row toggles the switch, and the switch's own listener then updates the
        // button and saves the preference.
        findViewById<LinearLayout>(R.id.menu_clear_switch).setOnClickListener { findViewById<SwitchCompat>(R.id.switch_clear).toggle() }
        // Passing true forces the rating dialog whether or not GradeHelper says it is due.
        findViewById<LinearLayout>(R.id.menu_praise).setOnClickListener { showGradeDialogIfNeeded(true) }
        findViewById<LinearLayout>(R.id.menu_about).setOnClickListener {
            val intent = Intent(this@MainActivity, AboutActivity::class.java)
            startActivity(intent)
        }
        findViewById<SwitchCompat>(R.id.switch_clear).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<FloatingActionButton>(R.id.btn_clear).visibility = View.VISIBLE
            } else {
                findViewById<FloatingActionButton>(R.id.btn_clear).visibility = View.INVISIBLE
            }
            PreferenceStore.putBoolean("switch_clear", isChecked)
        }

    }

    private fun showUpdateDialog() {
        val forced = UpdateChecker.isUpdateForced
        // A forced update hides the negative button and makes the dialog non-cancelable, so back
        // cannot dismiss it.
        if (forced) {
            updateDialog.hideNegative()
        }
        updateDialog.setCancelable(!UpdateChecker.isUpdateForced)
        updateDialog.show()
    }

    private fun showGradeDialogIfNeeded(debug: Boolean = false) {
        // Non-short-circuit or: shouldShowGrade is evaluated even when debug is true.
        if (GradeHelper.shouldShowGrade() or debug) {
            gradeDialog.show()
        }
    }

    fun showGuideIfNew() {
        // This method does not clear "is_new_user", so the guide opens on every resume until
        // something else sets the flag to false.
        val isNewUser = PreferenceStore.getBoolean("is_new_user", true)
        if (isNewUser) {
            GradeHelper.recordFirstOpenTime()
            val intent = Intent(this@MainActivity, GuideActivity::class.java)
            startActivityForResult(intent, 1001)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Loads one extra interstitial after a successful return from AdsActivity, then clears the
        // flag so it does not repeat.
        if (needRefresh) {
            needRefresh = false
            loadInterstitialAd()
        }
    }

    override fun onResume() {
        super.onResume()
        AdsLoader.onResume(this)
        // A due update takes priority. When it shows, the guide and rating prompts are skipped for
        // this resume. Both conditions are always evaluated.
        val shouldShowUpdate = UpdateChecker.isUpdateRequired and UpdateChecker.isUpdateDue
        if (shouldShowUpdate) {
            showUpdateDialog()
            UpdateChecker.recordUpdateShown()
        } else {
            showGuideIfNew()
            showGradeDialogIfNeeded()
        }
    }

    fun showActionGuide() {
        // Shown at most once. The flag is written only after show returns, so an exception leaves
        // it unset and a later call tries again.
        if (!PreferenceStore.getBoolean("show_action_guide", false)) {
            handler.postDelayed({
                try {
                    actionGuide = GuidePopupWindow(this)
                    actionGuide!!.show(findViewById<ViewPager>(R.id.viewpager), findViewById<LinearLayout>(R.id.ll_action_view), findViewById<FloatingActionButton>(R.id.btn_clear)) {
                        actionGuide = null
                    }
                    PreferenceStore.putBoolean("show_action_guide", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }, 500)
        }
    }

    override fun onBackPressed() {
        // While the guide is showing, each back press advances it. When advance returns false, the
        // reference is dropped and normal back handling runs.
        if (actionGuide != null && actionGuide!!.isShowing()) {
            if (actionGuide!!.advance()) {
                return
            } else {
                actionGuide = null
            }
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful guide result (1001) requires non-null data because of the !!. Its
        // notify_data_changed extra decides whether the pages rebuild.
        if ((Activity.RESULT_OK == resultCode) and (requestCode == 1001)) {
            showActionGuide()
            val notify = data!!.getBooleanExtra("notify_data_changed", false)
            if (notify) {
                pagerAdapter.notifyDataSetChanged()
            }
        }
        // A successful return from the ad screen flags a refresh, which onRestart
        // handles.
        if (((Activity.RESULT_OK == resultCode) and (requestCode == 1002))) {
            needRefresh = true
        }
    }

    fun showUnsupportedDialog() {
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_support_title))
                .setMessage(getString(R.string.not_support_message))
                .setPositiveButton(getString(R.string.not_support_confirm)) { dialog, _ -> dialog.dismiss() }
                .show()
        // Dismissing the dialog finishes the activity, so an unsupported device never reaches the
        // main screen.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    /**
     * Creates the map on first use and looks up each id only once. Later calls return the cached
     * view for the rest of the activity's life.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            found = findViewById(id)
            viewCache!![id] = found
        }
        return found
    }
}
