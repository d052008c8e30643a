/*
 * Creates home-screen shortcuts that reopen MainActivity for a given app clone.
 * createShortcutIntent builds the launch Intent that installShortcut and uninstallShortcut send
 * through the launcher broadcasts. requestPinShortcut builds an equivalent Intent itself and asks
 * ShortcutManager to pin it on API 26 and later. Its icon comes from
 * ActionPagerController.instance.screenshot, and both install paths can scale the icon with
 * scaleIcon.
 */
package com.multi.space.util

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi

import com.multi.space.ActionPagerController
import com.multi.space.App
import com.multi.space.MainActivity
import com.multi.space.model.AppItem

object ShortcutHelper {
    /**
     * 根据应用信息创建启动应用的 Intent
     */
    fun createShortcutIntent(appItem: AppItem): Intent {
        // The extras identify the clone, and requestPinShortcut writes the same keys, so both
        // kinds of shortcut carry the same data.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // 设置目标 Activity
        intent.setClass(App.instance.applicationContext, MainActivity::class.java)

        // 快捷方式标识
        intent.putExtra("from_shortcut", true)

        /**
         * 应用 ID（唯一标识）
         */
        intent.putExtra("app_id", appItem.id)

        /**
         * 应用的包名
         */
        intent.putExtra("app_package_name", appItem.packageName)

        /**
         * 多分身应用的用户 ID
         */
        intent.putExtra("app_user_id", appItem.cloneIndex)

        /**
         * 应用显示名称
         */
        intent.putExtra("app_name", appItem.label)

        /**
         * 原始应用名称
         */
        intent.putExtra("app_raw_name", appItem.rawName)

        /**
         * Intent 标志：新任务栈
         */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        return intent
    }

    /**
     * 安装快捷方式到主屏幕
     */
    fun installShortcut(intent: Intent, iconText: String, bitmap: Bitmap, isDup: Boolean = false, scalePic: Boolean = false) {

        // uninstallShortcut sends the same name and intent extras under the matching uninstall
        // action.
        val shortcut = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)
        if (scalePic) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaleIcon(bitmap))
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
        }
        shortcut.putExtra("duplicate", isDup) // 是否允许重复创建

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)

        App.instance.applicationContext.sendBroadcast(shortcut)

    }

    /**
     * 缩放图标到标准大小
     */
    private fun scaleIcon(bitmap: Bitmap): Bitmap {
        // Takes the larger of the system app icon dimension and the launcher's large icon size, so
        // 144 px and 192 px give a 192 by 192 bitmap. Below Honeycomb the launcher size counts as
        // 0, so the dimension wins. Aspect ratio is not kept, and filtering is off.
        val size = App.instance.applicationContext.resources.getDimension(android.R.dimen.app_icon_size).toInt()
        val iconSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLauncherIconSize()
        } else {
            0
        }
        val scaleSize = if (iconSize > size) iconSize else size
        return Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, false)
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun getLauncherIconSize():Int {

        val activityManager = App.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.launcherLargeIconSize

    }


    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPinShortcut(context: Context, appItem: AppItem, scalePic: Boolean = false) {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager

        // When pinning is unsupported the method does nothing and sends no fallback broadcast.
        if (shortcutManager.isRequestPinShortcutSupported) {

            val intent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_MAIN

                putExtra("from_shortcut", true)


                putExtra("app_id", appItem.id)


                putExtra("app_package_name", appItem.packageName)

                putExtra("app_user_id", appItem.cloneIndex)

                putExtra("app_name", appItem.label)

                putExtra("app_raw_name", appItem.rawName)

            }


            // screenshot!! throws NullPointerException if no screenshot is held.
            var bitmap: Bitmap?
            if (scalePic) {
                bitmap = scaleIcon(ActionPagerController.instance.screenshot!!)
            } else {
                bitmap = ActionPagerController.instance.screenshot!!
            }


            // The id joins package name and clone index, so package p with clone 2 gets id p2, and
            // a repeat request for that clone uses the same id.
            val pinShortcutInfo = ShortcutInfo.Builder(context, "${appItem.packageName}${appItem.cloneIndex}")
                    .setIcon(Icon.createWithBitmap(bitmap))
                            .setShortLabel(appItem.label)
                                    .setIntent(intent).build()

            // The callback broadcasts an empty Intent with request code 0, and FLAG_UPDATE_CURRENT
            // reuses any matching PendingIntent.
            val pinnedShortcutCallbackIntent =

                    PendingIntent.getBroadcast(context, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)


            shortcutManager.requestPinShortcut(pinShortcutInfo,
                    pinnedShortcutCallbackIntent.intentSender)

        }


    }


    /**
     * Pass the name and intent that were used with installShortcut so the uninstall broadcast
     * carries the same values.
     */
    fun uninstallShortcut(shortcutIntent: Intent, iconText: String) {
        val applicationContext = App.instance.applicationContext


        val shortcut = Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconText)

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
        applicationContext.sendBroadcast(shortcut)
    }
}
