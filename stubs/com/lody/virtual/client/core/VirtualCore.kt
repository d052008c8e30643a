// Stand-in for the virtual-app engine (com.lody.virtual), a host program that is not rebuilt here.
// It runs in the app's own process and keeps the engine's state in memory from startup on: the
// device packages installed into the engine and for which users, the engine's users, the running
// apps and the process white list.
package com.lody.virtual.client.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.lody.virtual.os.VUserInfo
import com.lody.virtual.remote.InstallResult

/**
 * The process checks give fixed answers here (main process, never server or virtual-app process),
 * so initialize never runs the initializer's callbacks, and the stored crash handler and
 * visible-outside packages are never used, whereas the engine answers per process. installPackage
 * ignores its flags and succeeds only for a package already on the device whose APK lies at that
 * path, while the engine installs from any APK file.
 */
class VirtualCore private constructor() {

    lateinit var context: Context
        private set

    /** Package name to the ids of the users it is installed for. */
    internal val installs = HashMap<String, MutableSet<Int>>()
    internal val users = HashMap<Int, VUserInfo>()
    /** Package name and user id of each running app. */
    internal val running: MutableSet<Pair<String, Int>> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    internal val processWhiteList = HashSet<String>()
    internal val uiCallbacks = HashMap<String, UiCallback?>()
    private val visibleOutsidePackages = HashSet<String>()
    private var crashHandler: CrashHandler? = null

    abstract class VirtualInitializer {
        open fun onServerProcess() {}
        open fun onVirtualProcess() {}
    }

    /** Hears that a launched app shows its first screen. */
    abstract class UiCallback {
        open fun onAppOpened(packageName: String, userId: Int) {}
    }

    /** A new process starts with an empty engine. */
    fun startup(context: Context?) {
        this.context = context!!
        installs.clear()
        users.clear()
        running.clear()
        processWhiteList.clear()
        uiCallbacks.clear()
    }

    fun isMainProcess(): Boolean = true

    fun isServerProcess(): Boolean = false

    fun isVAppProcess(): Boolean = false

    fun setCrashHandler(handler: CrashHandler) {
        crashHandler = handler
    }

    fun initialize(initializer: VirtualInitializer) {
        if (isServerProcess()) initializer.onServerProcess()
        if (isVAppProcess()) initializer.onVirtualProcess()
    }

    fun addVisibleOutsidePackage(packageName: String) {
        visibleOutsidePackages.add(packageName)
    }

    /** Installs, for user 0, the device package whose APK lies at that path. */
    fun installPackage(apkPath: String, flags: Int): InstallResult {
        val info = context.packageManager.getInstalledPackages(0)
            .firstOrNull { it.applicationInfo?.sourceDir == apkPath } ?: return InstallResult(false)
        installs.getOrPut(info.packageName) { HashSet() }.add(0)
        return InstallResult(true)
    }

    fun isAppInstalled(packageName: String): Boolean = installs[packageName]?.isNotEmpty() == true

    fun isAppInstalledAsUser(userId: Int, packageName: String): Boolean =
        installs[packageName]?.contains(userId) == true

    fun installPackageAsUser(userId: Int, packageName: String): Boolean {
        val packageUsers = installs[packageName] ?: return false
        return packageUsers.add(userId)
    }

    fun uninstallPackageAsUser(packageName: String, userId: Int): Boolean {
        val packageUsers = installs[packageName] ?: return false
        running.remove(Pair(packageName, userId))
        val removed = packageUsers.remove(userId)
        if (packageUsers.isEmpty()) installs.remove(packageName)
        return removed
    }

    fun uninstallPackage(packageName: String): Boolean {
        running.removeAll { it.first == packageName }
        return installs.remove(packageName) != null
    }

    /** The device's launch intent of the package, when the engine holds it for that user. */
    fun getLaunchIntent(packageName: String, userId: Int): Intent? {
        if (!isAppInstalledAsUser(userId, packageName)) return null
        return context.packageManager.getLaunchIntentForPackage(packageName)
    }

    fun setUiCallback(intent: Intent, callback: UiCallback?) {
        val packageName = intent.component?.packageName ?: intent.`package` ?: return
        uiCallbacks[packageName] = callback
    }

    fun getLaunchProcessName(packageName: String, userId: Int): String {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0).processName ?: packageName
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    companion object {
        private val core = VirtualCore()

        @JvmStatic
        fun get(): VirtualCore = core
    }
}
