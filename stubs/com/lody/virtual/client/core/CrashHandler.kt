// Stand-in for the virtual-app engine's crash hook (com.lody.virtual); see VirtualCore.
package com.lody.virtual.client.core

interface CrashHandler {
    fun handleUncaughtException(thread: Thread, throwable: Throwable)
}
