// Stand-in for the business SDK's home-screen shortcut interface: the members IconAssistImpl implements.
package com.android.utils.hades.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent

interface IIconAssist {
    fun getAliasComponent(context: Context): ComponentName
    fun getShortcutId(): String
    fun getShortcutIconResId(): Int
    fun getShortcutLabel(context: Context): String
    fun getShortcutActionIntent(context: Context?): Intent
    fun isShortcutCreated(context: Context?): Boolean
    fun getShortcutComponent(context: Context): ComponentName
}
