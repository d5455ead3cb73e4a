/*
 * Extension helpers for activities. One check treats a null, finishing or destroyed activity as
 * gone, and the guarded finish relies on it. Fragment helpers commit at once and yield null when
 * there is no fragment manager. Two helpers set system UI flags on API 19 and up.
 */
package com.evrelia.common.utils

import android.app.Activity
import android.os.Build
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View

/**
 * Because && binds tighter than ||, isDestroyed is read only on API 17 and up; older devices rely
 * on isFinishing alone.
 */
fun Activity?.isDestroying(): Boolean =
        this == null
                || isFinishing
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isDestroyed

fun Activity.safelyFinish() {
    if (!isDestroying()) {
        finish()
    }
}

/**
 * Returns commit()'s id, which is negative unless the transaction was added to the back stack, or
 * null when supportFragmentManager is null.
 */
fun FragmentActivity.addFragment(@IdRes containerId: Int, fragment: Fragment, tag: String?): Int? =
        supportFragmentManager?.beginTransaction()?.add(containerId, fragment, tag)?.commit()

fun FragmentActivity.replaceFragment(@IdRes containerId: Int, fragment: Fragment, tag: String?): Int? =
        supportFragmentManager?.beginTransaction()?.replace(containerId, fragment, tag)?.commit()

fun FragmentActivity.findFragmentByTag(tag: String): Fragment? =
        supportFragmentManager?.findFragmentByTag(tag)

fun FragmentActivity.findFragmentById(id: Int): Fragment? =
        supportFragmentManager?.findFragmentById(id)

/**
 * With IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide again; below API 19 this
 * does nothing.
 */
fun FragmentActivity.fullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.decorView.systemUiVisibility = uiOptions
    }
}

/**
 * Sets only the layout flags, so content extends beneath the bars without fullScreen's hide flags.
 */
fun FragmentActivity.hideStatusNavigationBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        var uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = uiOptions
    }
}
