package com.music.player.tool.android.equalizer.utils

import android.content.Context

object PresetNameResolver {

    /**
     * The display name of a built-in preset: the string resource "preset_<key>", else defaultName.
     */
    fun resolve(context: Context, key: String, defaultName: String): String {
        val resId = context.resources.getIdentifier("preset_$key", "string", context.packageName)
        return if (resId != 0) context.getString(resId) else defaultName
    }
}
