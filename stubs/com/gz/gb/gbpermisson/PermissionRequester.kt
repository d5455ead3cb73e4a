// Stand-in for the permission helper library: no request dialog. start() reports the permissions'
// real grant state, to onGranted when all are granted, else to onDenied.
package com.gz.gb.gbpermisson

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

class PermissionRequester private constructor(private val activity: Activity) {
    companion object {
        @JvmStatic
        fun with(activity: Activity) = PermissionRequester(activity)
    }

    interface Action {
        fun onAction(permissions: List<String>)
    }

    private var permissions: List<String> = emptyList()
    private var granted: Action? = null
    private var denied: Action? = null

    fun permission(permissions: Array<String>) = apply { this.permissions = permissions.toList() }

    fun onGranted(action: Action) = apply { granted = action }

    fun onDenied(action: Action) = apply { denied = action }

    fun start() {
        val deniedPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (deniedPermissions.isEmpty()) granted?.onAction(permissions) else denied?.onAction(deniedPermissions)
    }
}
