/*
 * Runnable that asks VActivityManager to kill all apps, run by ClearActivity's background
 * executor.
 */
package com.multi.space

import com.lody.virtual.client.ipc.VActivityManager

internal object KillAllAppsTask : Runnable {
    override fun run() {
        VActivityManager.get().killAllApps()
    }
}
