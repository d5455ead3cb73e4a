package com.evrelia.common.utils

/**
 * Launch-time state that the splash screen releases when it is destroyed. The launch in this app
 * keeps none of its own (the consent and launch-material callbacks end with the splash), so there
 * is nothing to free yet.
 */
object LaunchHelper {
    fun release() {
    }
}
