package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One equalizer band: centre frequency in milliHertz and level in millibels, as
 * android.media.audiofx.Equalizer reports them.
 */
@Parcelize
data class EQBandBean(val centerFreq: Int, val bandLevel: Int, var enable: Boolean) : Parcelable

/**
 * New band from the given values. Each parameter defaults to this band's own.
 */
fun EQBandBean.deepCopy(centerFreq: Int = this.centerFreq, bandLevel: Int = this.bandLevel, enable: Boolean = this.enable): EQBandBean {
    return EQBandBean(centerFreq, bandLevel, enable)
}
