// Stand-in for the permission helper library. start() reports onGranted at once when every
// permission is already granted; otherwise a headless support Fragment asks the user for the
// missing ones and reports the answer: onGranted when all are granted, else onDenied with the
// denied ones.
package com.gz.gb.gbpermisson

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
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
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            granted?.onAction(permissions)
            return
        }
        val fragment = RequestFragment().also { it.requester = this }
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 1)
    }

    /** Receives the user's answer, since the activity does not hand it on. */
    class RequestFragment : Fragment() {
        internal var requester: PermissionRequester? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            val deniedPermissions = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            val requester = requester ?: return
            if (deniedPermissions.isEmpty()) requester.granted?.onAction(requester.permissions)
            else requester.denied?.onAction(deniedPermissions)
        }
    }
}
