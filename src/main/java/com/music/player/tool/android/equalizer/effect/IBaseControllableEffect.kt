package com.music.player.tool.android.equalizer.effect

interface IBaseControllableEffect {
    fun getType(): String
    fun isSupported(): Boolean
    fun setEnabled(audioSession: Int, enable: Boolean): Int
    fun release()
}
