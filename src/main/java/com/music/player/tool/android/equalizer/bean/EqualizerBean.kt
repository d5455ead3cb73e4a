package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EqualizerBean(val bandLevelMin: Int, val bandLevelMax: Int, val bands: List<EQBandBean>) : Parcelable

fun EqualizerBean.deepCopy(
        bandLevelMin: Int = this.bandLevelMin,
        bandLevelMax: Int = this.bandLevelMax,
        bands: List<EQBandBean> = this.bands
): EqualizerBean {
    // Each band is copied, so editing a band in the copy leaves the source list's bands untouched.
    return EqualizerBean(bandLevelMin, bandLevelMax, bands.map { band -> band.deepCopy() })
}
