package com.music.player.tool.android.equalizer.bean

fun EQParam.deepCopy(
        name: String = this.name,
        equalizer: EqualizerBean = this.equalizer,
        virtualizer: EQStrengthBean = this.virtualizer,
        bassBoost: EQStrengthBean = this.bassBoost,
        volume: VolumeBean = this.volume,
        isCustom: Boolean = this.isCustom
): EQParam {
    // Nested beans are always copied, even when passed in, so the result shares none of them with
    // the arguments.
    return EQParam(name, equalizer.deepCopy(), virtualizer.deepCopy(), bassBoost.deepCopy(), volume.deepCopy(), isCustom)
}
