package com.music.player.tool.android.equalizer.effect

interface IStrengthEffect : IBaseControllableEffect {
    fun setStrength(audioSession: Int, strength: Float): Float
}
