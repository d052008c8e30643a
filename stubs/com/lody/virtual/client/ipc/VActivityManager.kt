// Stand-in for the virtual-app engine's activity manager (com.lody.virtual); see VirtualCore.
// Like the engine, it tells the app by broadcast when a launched app's process is created
// (application.create, or application.create.error when the engine does not hold the app) and
// when its first screen resumes (activity.resume).
package com.lody.virtual.client.ipc

import android.content.Intent
import com.lody.virtual.client.core.VirtualCore

/**
 * Here killAllApps only drops the running records and ends no process, and startActivity calls
 * onAppOpened and sends activity.resume at once, without waiting for any screen to resume.
 */
class VActivityManager private constructor() {

    private val core get() = VirtualCore.get()

    fun setProcessWhiteList(packages: List<String>) {
        core.processWhiteList.clear()
        core.processWhiteList.addAll(packages)
    }

    fun initProcess(packageName: String, processName: String, userId: Int) {
        if (core.isAppInstalledAsUser(userId, packageName)) {
            core.running.add(Pair(packageName, userId))
            broadcast("application.create", packageName)
        } else {
            broadcast("application.create.error", packageName)
        }
    }

    /** Starts the app's activity on the device for that user. */
    fun startActivity(intent: Intent, userId: Int): Int {
        val packageName = intent.component?.packageName ?: intent.`package` ?: return -1
        if (!core.isAppInstalledAsUser(userId, packageName)) return -1
        core.running.add(Pair(packageName, userId))
        core.context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        core.uiCallbacks[packageName]?.onAppOpened(packageName, userId)
        broadcast("activity.resume", packageName)
        return 0
    }

    fun isAppRunning(packageName: String, userId: Int): Boolean = core.running.contains(Pair(packageName, userId))

    /** Stops every running app whose package is not on the process white list. */
    fun killAllApps() {
        core.running.removeAll { it.first !in core.processWhiteList }
    }

    private fun broadcast(action: String, packageName: String) {
        core.context.sendBroadcast(Intent(action).putExtra("package_name", packageName))
    }

    companion object {
        private val manager = VActivityManager()

        @JvmStatic
        fun get(): VActivityManager = manager
    }
}
