/*
 * Wraps VirtualCore calls that install, remove and launch packages inside the virtual environment,
 * per virtual user. prepareUserForPackage takes the next clone index from AppDatabase, creates
 * that user if it is missing and installs the package there. launchApp and initProcess take a
 * package and user id pair.
 */
package com.multi.space

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.VActivityManager
import com.lody.virtual.os.VUserManager
import com.lody.virtual.remote.InstallResult
import com.multi.space.db.AppDatabase

object VirtualAppManager {

    fun installApk(apkPath: String): InstallResult {
        return VirtualCore.get().installPackage(apkPath, 48)
    }

    fun isInstalled(packageName: String): Boolean {
        return VirtualCore.get().isAppInstalled(packageName)
    }

    /**
     * Takes userId first, while uninstallForUser takes the package first.
     */
    fun installForUser(userId: Int, packageName: String): Boolean {
        return VirtualCore.get().installPackageAsUser(userId, packageName)
    }

    fun uninstallForUser(packageName: String, userId: Int): Boolean {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId)
    }

    fun uninstall(packageName: String): Boolean {
        return VirtualCore.get().uninstallPackage(packageName)
    }

    fun launchApp(packageName: String, userId: Int, uiCallback: VirtualCore.UiCallback?): Boolean {
        // A null intent means the package has no launch entry for that user, so nothing is
        // started: the case is logged and false is returned. The UI callback is attached to the
        // intent before the intent is started.
        val intent = VirtualCore.get().getLaunchIntent(packageName, userId)
        if (intent != null) {
            VirtualCore.get().setUiCallback(intent, uiCallback)
            VActivityManager.get().startActivity(intent, userId)
            return true
        } else {
            Crashlytics.log(Log.INFO, "cpx", "$packageName has't preloadApplication intent.")
            return false
        }
    }

    fun prepareUserForPackage(packageName: String): Int {
        val userId = AppDatabase.nextCloneIndex(packageName)
        // Index 0 skips user creation and install, and 0 is returned unchanged.
        if (userId != 0) {
            // create the virtual user on first use before installing into it
            if (VUserManager.get().getUserInfo(userId) == null) {
                VUserManager.get().createUserByUserId("user$userId", userId, 19)
            }
            installForUser(userId, packageName)
        }
        return userId
    }

    fun initProcess(packageName: String, userId: Int) {
        VActivityManager.get().initProcess(packageName, VirtualCore.get().getLaunchProcessName(packageName, userId), userId)
    }
}
