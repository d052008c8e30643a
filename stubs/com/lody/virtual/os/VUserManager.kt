// Stand-in for the virtual-app engine's user manager (com.lody.virtual); see VirtualCore.
package com.lody.virtual.os

import com.lody.virtual.client.core.VirtualCore

class VUserManager private constructor() {

    fun getUserInfo(userId: Int): VUserInfo? = VirtualCore.get().users[userId]

    fun createUserByUserId(name: String, userId: Int, flags: Int): VUserInfo {
        val user = VUserInfo(userId, name, flags)
        VirtualCore.get().users[userId] = user
        return user
    }

    companion object {
        private val manager = VUserManager()

        @JvmStatic
        fun get(): VUserManager = manager
    }
}
