/*
 * Collapses the notification shade by calling the status bar service's collapse method through
 * reflection.
 */
package com.evrelia.common.utils

import android.content.Context
import android.os.Build

import java.lang.reflect.Method

object StatusBarUtil {

    /**
     * 通过反射收起通知栏
     */
    fun collapse(context: Context) {
        try {
            val service = context.getSystemService("statusbar")
            // Returns silently when the service is unavailable.
            val statusbarManager = service ?: return
            // API 16 and below name the method collapse; later versions use collapsePanels.
            val collapse: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                statusbarManager.javaClass.getMethod("collapse")
            } else {
                statusbarManager.javaClass.getMethod("collapsePanels")
            }
            collapse.invoke(statusbarManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
