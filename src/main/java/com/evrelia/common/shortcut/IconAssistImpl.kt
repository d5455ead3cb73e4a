/*
 * Supplies the fixed values an icon and shortcut helper asks for through IIconAssist: an alias
 * component, shortcut id, icon, label, launch intent and target component. Each method returns a
 * constant or builds its value from the given context, so no state is shared and the calls need no
 * order.
 */
package com.evrelia.common.shortcut

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.utils.hades.sdk.IIconAssist
import com.cootek.business.R
import com.music.player.tool.android.equalizer.activity.SplashActivity

class IconAssistImpl : IIconAssist {

    companion object {
        private const val SHORTCUT_ID = "shortcut_com.music.player.tool.android.equalizer"
        private const val HOST = "equalizer"
        private const val SCHEME_SUFFIX = "splash"
        private const val URL = "$HOST://com.music.player.tool.android.equalizer.splash"
    }

    override fun getAliasComponent(context: Context): ComponentName {
        // The alias is named by a string, so unlike the class reference in getShortcutComponent it
        // is not checked at compile time.
        return ComponentName(context, "com.music.player.tool.android.equalizer.activity.SplashActivityAlias")
    }

    override fun getShortcutId(): String {
        return SHORTCUT_ID
    }

    override fun getShortcutIconResId(): Int {
        return R.mipmap.ic_launcher
    }

    override fun getShortcutLabel(context: Context): String {
        return context.getString(com.compat.R.string.app_name)
    }

    override fun getShortcutActionIntent(context: Context?): Intent {
        val intent = Intent(Intent.ACTION_MAIN, Uri.parse(URL))
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        return intent
    }

    override fun isShortcutCreated(context: Context?): Boolean {
        // Ignores the context and always reports false.
        return false
    }

    override fun getShortcutComponent(context: Context): ComponentName {
        return ComponentName(context, SplashActivity::class.java)
    }
}
