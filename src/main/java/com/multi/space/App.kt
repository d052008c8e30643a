/*
 * Sets a static application instance and sets up the virtualization core differently for each kind
 * of process. attachBaseContext starts the core first, because the process checks in onCreate
 * depend on it. The main process loads config, starts MultiService, initializes ads, and loads
 * desktop apps before pushing the whitelist. Server and virtual-app processes get a crash handler,
 * and the server process makes a fixed list of outside packages visible. Every process then
 * registers an initializer that re-injects the handler callback hook in virtual processes when the
 * environment reports bad.
 */
package com.multi.space

import android.app.Application
import android.content.Context
import android.content.Intent
import android.support.multidex.MultiDexApplication
import com.lody.virtual.client.core.CrashHandler
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.hook.proxies.am.HCallbackStub
import com.lody.virtual.client.ipc.VActivityManager
import com.multi.space.util.BackgroundExecutor
import com.callanex.ads.AdsLoader
import com.callanex.config.ConfigManager

class App : MultiDexApplication() {
    companion object {
        /**
         * Assigned at the start of onCreate, and read elsewhere, for example for the package name
         * in AboutActivity. Reading it before then throws.
         */
        lateinit var instance: Application
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        if (VirtualCore.get().isMainProcess()) {
            ConfigManager.load()

            startService(Intent(applicationContext, MultiService::class.java))

            AdsLoader.initialize(this)

            BackgroundExecutor.executeBlock {
                // Apps must be loaded before the whitelist is read from DesktopManager.
                DesktopManager.loadApps()

                // The white-listed packages become the process whitelist.
                val visibleApps = ArrayList(DesktopManager.getWhiteList().keys)
                VActivityManager.get().setProcessWhiteList(visibleApps)
            }
        }

        if (VirtualCore.get().isServerProcess() || VirtualCore.get().isVAppProcess()) {
            VirtualCore.get().setCrashHandler(CrashReporter)
            VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {
                override fun onServerProcess() {
                    with(VirtualCore.get()) {
                        // These fixed outside packages are made visible to virtual apps, and only
                        // in the server process.
                        addVisibleOutsidePackage("com.tencent.mobileqq")
                        addVisibleOutsidePackage("com.tencent.mobileqqi")
                        addVisibleOutsidePackage("com.tencent.minihd.qq")
                        addVisibleOutsidePackage("com.tencent.qqlite")
                        addVisibleOutsidePackage("com.tencent.mm")
                        addVisibleOutsidePackage("com.tencent.tmgp.sgame")
                    }
                }
            })
        }

        VirtualCore.get().initialize(object : VirtualCore.VirtualInitializer() {
            override fun onVirtualProcess() {
                // Injection is tried only when the environment check fails. Any throwable is
                // swallowed so the virtual process keeps starting.
                if (HCallbackStub.getDefault().isEnvBad()) {
                    try {
                        HCallbackStub.getDefault().inject()
                    } catch (e: Throwable) {
                    }
                }
            }
        })
    }

    private object CrashReporter : CrashHandler {
        override fun handleUncaughtException(thread: Thread, throwable: Throwable) {
            // The throwable is only logged to the crash-reporting library; nothing is rethrown
            // here.
            com.crashlytics.android.Crashlytics.logException(throwable)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        try {
            // Startup errors are swallowed, so onCreate still runs.
            VirtualCore.get().startup(base)
        } catch (e: Throwable) {
        }
    }
}
