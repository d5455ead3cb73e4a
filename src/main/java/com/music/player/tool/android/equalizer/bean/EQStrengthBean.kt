package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Strength of a bass boost or virtualizer effect, from 0 to 1.
 */
@Parcelize
data class EQStrengthBean(val strength: Float, var enable: Boolean) : Parcelable
