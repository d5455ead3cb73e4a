package com.music.player.tool.android.equalizer.bean

fun EqualizerBean.deepCopy(
        bandLevelMin: Int = this.bandLevelMin,
        bandLevelMax: Int = this.bandLevelMax,
        bands: List<EQBandBean> = this.bands
): EqualizerBean {
    // Each band is copied, so editing a band in the copy leaves the source list's bands untouched.
    return EqualizerBean(bandLevelMin, bandLevelMax, bands.map { band -> band.deepCopy() })
}
