package com.music.player.tool.android.equalizer.bean

/**
 * New band from the given values. Each parameter defaults to this band's own.
 */
fun EQBandBean.deepCopy(centerFreq: Int = this.centerFreq, bandLevel: Int = this.bandLevel, enable: Boolean = this.enable): EQBandBean {
    return EQBandBean(centerFreq, bandLevel, enable)
}
