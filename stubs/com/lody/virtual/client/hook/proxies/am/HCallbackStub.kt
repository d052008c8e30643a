// Stand-in for the virtual-app engine's activity-thread hook (com.lody.virtual); see VirtualCore.
// The stand-in runs no virtual processes, so there is no hook to check or inject.
package com.lody.virtual.client.hook.proxies.am

class HCallbackStub private constructor() {

    fun isEnvBad(): Boolean = false

    fun inject() {}

    companion object {
        private val stub = HCallbackStub()

        @JvmStatic
        fun getDefault(): HCallbackStub = stub
    }
}
