package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EqualizerBean(val bandLevelMin: Int, val bandLevelMax: Int, val bands: List<EQBandBean>) : Parcelable
