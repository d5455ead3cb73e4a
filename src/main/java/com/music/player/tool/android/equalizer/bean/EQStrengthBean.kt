package com.music.player.tool.android.equalizer.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Strength of a bass boost or virtualizer effect, from 0 to 1.
 */
@Parcelize
data class EQStrengthBean(val strength: Float, var enable: Boolean) : Parcelable

/**
 * New bean from strength and enable. Each defaults to this bean's value.
 */
fun EQStrengthBean.deepCopy(
        strength: Float = this.strength,
        enable: Boolean = this.enable
): EQStrengthBean {
    return EQStrengthBean(strength, enable)
}
