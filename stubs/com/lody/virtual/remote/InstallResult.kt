// Stand-in for the virtual-app engine's install result (com.lody.virtual); see VirtualCore.
package com.lody.virtual.remote

class InstallResult(val isSuccess: Boolean)
