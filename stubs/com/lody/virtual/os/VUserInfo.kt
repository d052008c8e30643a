// Stand-in for the virtual-app engine's user record (com.lody.virtual); see VirtualCore.
package com.lody.virtual.os

class VUserInfo(val id: Int, val name: String, val flags: Int)
