package com.music.player.tool.android.equalizer.effect

interface IEqualizerEffect : IBaseControllableEffect {
    fun getNumberOfBands(audioSession: Int): Int
    fun getBandLevelRange(audioSession: Int): List<Int>
    fun getBand(audioSession: Int, frequency: Int): Int
    fun setEqualizerBandLevel(audioSession: Int, band: Int, level: Int): Int
}
