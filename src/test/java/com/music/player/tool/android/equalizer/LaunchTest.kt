/*
 * Walks the splash screen's start-up paths: the phone-state permission already granted, asked and
 * allowed, asked and denied, and consent and launch material arriving before resume. Each of these
 * paths must start MainActivity and finish the splash, which assertOpensMainAndFinishes checks.
 * Other tests cover the main screen's layout, a cancelled consent that closes the splash without
 * opening main, and the shortcut alias that leads to the splash.
 */
package com.music.player.tool.android.equalizer

import android.Manifest
import android.content.ComponentName
import android.os.Looper
import android.view.View
import com.cootek.privacywrapper.GdprWrapper
import com.evrelia.common.shortcut.IconAssistImpl
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.activity.SplashActivity
import com.music.player.tool.android.equalizer.fragment.EffectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTestBase() {

    @Test
    fun grantedPermissionGoesStraightToMain() {
        // With the permission already granted, no request is made.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = startSplash(allow = null).get()
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertOpensMainAndFinishes(splash)
    }

    @Test
    fun askedPermissionAllowedOpensMainAndIsAskedOnce() {
        val splash = startSplash(allow = null).get()
        val request = shadowOf(splash).lastRequestedPermission
        // Only READ_PHONE_STATE is requested.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        // A repeated material callback while the dialog is open asks no second time.
        splash.enterMaterialRequestFail()
        assertSame(request, shadowOf(splash).lastRequestedPermission)
        assertFalse(splash.isFinishing)
        answerPermissionRequest(splash, allow = true)
        assertOpensMainAndFinishes(splash)
    }

    @Test
    fun askedPermissionDeniedOpensMainToo() {
        val splash = startSplash(allow = false).get()
        assertNotNull(shadowOf(splash).lastRequestedPermission)
        assertOpensMainAndFinishes(splash)
    }

    @Test
    fun materialDoneBeforeResumeStillOpensMain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).create().start()
        // Consent and the material both arrive while the splash is only started.
        shadowOf(Looper.getMainLooper()).idle()
        // Main must still open once the splash resumes after that.
        controller.resume()
        assertOpensMainAndFinishes(controller.get())
    }

    private fun assertOpensMainAndFinishes(splash: SplashActivity) {
        // Reads the next activity started from the splash and compares its class name.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenHasToolbarSwitchAndEffectScreen() {
        val main = launchMain().get()
        assertNotNull(main.supportActionBar)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is EffectFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.eqGlobalSwitch).visibility)
        // No ad fills: the banner container stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_view).visibility)
    }

    @Test
    fun cancelledConsentClosesSplash() {
        // The consent answer is set to cancel before the splash starts.
        GdprWrapper.answerCancel = true
        val splash = startSplash().get()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun shortcutAliasExistsAndIntentOpensSplash() {
        val assist = IconAssistImpl()
        // getActivityInfo throws NameNotFoundException if the alias component is not declared;
        // once found, it must target the splash.
        val alias = app.packageManager.getActivityInfo(assist.getAliasComponent(app), 0)
        assertEquals(SplashActivity::class.java.name, alias.targetActivity)
        // The shortcut's action intent must resolve to the splash activity.
        val resolved = app.packageManager.resolveActivity(assist.getShortcutActionIntent(app), 0)!!
        assertEquals(ComponentName(app, SplashActivity::class.java).className, resolved.activityInfo.name)
    }
}
