package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Stereo balance: rightGain 0 is full left, 0.5 the centre and 1 full right.
 */
@Parcelize
data class VolumeBean(val rightGain: Float, var enable: Boolean) : Parcelable

/**
 * New bean from rightGain and enable. Each defaults to this bean's value.
 */
fun VolumeBean.deepCopy(rightGain: Float = this.rightGain, enable: Boolean = this.enable): VolumeBean {
    return VolumeBean(rightGain, enable)
}
