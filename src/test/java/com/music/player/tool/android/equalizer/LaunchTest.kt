package com.music.player.tool.android.equalizer

import android.Manifest
import android.content.ComponentName
import android.view.View
import com.cootek.privacywrapper.GdprWrapper
import com.evrelia.common.shortcut.IconAssistImpl
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.activity.SplashActivity
import com.music.player.tool.android.equalizer.fragment.EffectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTestBase() {

    @Test
    fun grantedPermissionOpensMainAndFinishesSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = startSplash().get()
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
    fun deniedPermissionOpensMainToo() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = startSplash().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelledConsentClosesSplash() {
        GdprWrapper.answerCancel = true
        val splash = startSplash().get()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun shortcutAliasExistsAndIntentOpensSplash() {
        val assist = IconAssistImpl()
        val alias = app.packageManager.getActivityInfo(assist.getAliasComponent(app), 0)
        assertEquals(SplashActivity::class.java.name, alias.targetActivity)
        val resolved = app.packageManager.resolveActivity(assist.getShortcutActionIntent(app), 0)!!
        assertEquals(ComponentName(app, SplashActivity::class.java).className, resolved.activityInfo.name)
    }
}
