package com.music.player.tool.android.equalizer.effect

interface IVolumeEffect {
    fun getType(): String
    fun isSupported(): Boolean
    fun setStereoVolume(leftGain: Float, rightGain: Float)
    fun release()
}
