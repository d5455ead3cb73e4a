package com.music.player.tool.android.equalizer.bean

/**
 * New bean from strength and enable. Each defaults to this bean's value.
 */
fun EQStrengthBean.deepCopy(
        strength: Float = this.strength,
        enable: Boolean = this.enable
): EQStrengthBean {
    return EQStrengthBean(strength, enable)
}
