/*
 * Answers update questions from remote config and stored state. An update is required when the
 * installed version code is below the configured minimum, and forcing comes straight from config.
 * A reminder is due once more than a day has passed since recordUpdateShown last stored the time.
 */
package com.multi.space.dialog

import com.multi.space.App
import com.multi.space.util.PackageUtils
import com.multi.space.util.PreferenceStore
import com.callanex.config.ConfigManager
import java.util.concurrent.TimeUnit

object UpdateChecker {
    val isUpdateRequired: Boolean
        get() {
            val currentVersion =
                PackageUtils.getVersionCode(App.instance.packageName)
            return currentVersion < ConfigManager.getMinVersionCode()
        }

    val isUpdateForced: Boolean
        get() = ConfigManager.isForceUpdate()

    val isUpdateDue: Boolean
        get() {
            // With no stored time the default is 0, so the very first check is always due.
            val lastShown = PreferenceStore.getLong(
                "LAST_UPDATE_SHOW_TIME",
                0L
            )
            return System.currentTimeMillis() - lastShown > TimeUnit.DAYS.toMillis(1)
        }

    fun recordUpdateShown() {
        PreferenceStore.putLong(
            "LAST_UPDATE_SHOW_TIME",
            System.currentTimeMillis()
        )
    }
}
