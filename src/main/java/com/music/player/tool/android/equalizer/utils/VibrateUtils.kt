package com.music.player.tool.android.equalizer.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Click feedback: after a click its callers ask for one short vibration, given only while the
 * stored "enable vibration" setting, handed in through setEnableVibrate, is on.
 */
object VibrateUtils {
    private const val VIBRATE_MILLIS = 30L

    @Volatile
    private var vibrationEnabled = false

    fun setEnableVibrate(enable: Boolean) {
        vibrationEnabled = enable
    }

    fun vibrate(context: Context) {
        if (!vibrationEnabled) return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(VIBRATE_MILLIS)
        }
    }
}
