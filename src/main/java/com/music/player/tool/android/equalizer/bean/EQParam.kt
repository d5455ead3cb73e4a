/*
 * Room entity and Parcelable that holds one equalizer preset: band settings, virtualizer, bass
 * boost and volume, keyed by name plus the custom flag. equals and hashCode use only that key,
 * while areContentsTheSame compares every field. deepCopy duplicates the nested beans so the copy
 * can be edited without changing the source.
 */
package com.music.player.tool.android.equalizer.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.os.Parcelable

import com.common.annotation.bean.marker.BeanMarker
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.utils.PresetNameResolver
import kotlinx.android.parcel.Parcelize

@BeanMarker
@Entity(tableName = "eq_preset", primaryKeys = ["id", "isCustom"])
@Parcelize
data class EQParam (
        @ColumnInfo(name = "id") var name: String,
        val equalizer: EqualizerBean,
        val virtualizer: EQStrengthBean,
        val bassBoost: EQStrengthBean,
        val volume: VolumeBean,
        var isCustom: Boolean = true
): Parcelable {

    fun getDisplayName(): String {
        return if (isCustom) {
            name
        } else {
            // Built-in presets pass their stored name as both the lookup key and the fallback
            // text.
            PresetNameResolver.resolve(bbase.app(), name, name)
        }
    }

    fun controlEnable(eqBandsEnable: BooleanArray, bassBoostEnable: Boolean, virtualizerEnable: Boolean) {
        // eqBandsEnable needs at least as many entries as there are bands, or this throws an index
        // error.
        equalizer.bands.forEachIndexed { index, eqBandBean -> eqBandBean.enable = eqBandsEnable[index] }
        bassBoost.enable = bassBoostEnable
        virtualizer.enable = virtualizerEnable
    }

    fun getEQBandsEnable(): BooleanArray {
        val ret = BooleanArray(equalizer.bands.size)

        equalizer.bands.forEachIndexed { index, eqBandBean -> ret[index] = eqBandBean.enable }

        return ret
    }

    fun getEQBandsSize(): Int {
        return equalizer.bands.size
    }
    fun deepCopy(): EQParam {
        // The explicit arguments make this resolve to the extension below instead of calling
        // itself.
        return this.deepCopy(name, equalizer, virtualizer, bassBoost, volume, isCustom)
    }

    fun toCustom() {
        if(!isCustom) {
            // This changes both primary-key fields, so the converted preset no longer equals its
            // built-in source.
            name = bbase.app().getString(R.string.preset_user)
            isCustom = true
        }
    }

    /**
     * Two presets with the same key but different settings are equal by equals yet differ here.
     */
    fun areContentsTheSame(targetItem: EQParam?): Boolean {
        if (targetItem == null) {
            return false
        }

        return name == targetItem.name &&
               equalizer == targetItem.equalizer &&
               virtualizer == targetItem.virtualizer &&
               bassBoost == targetItem.bassBoost &&
               volume == targetItem.volume &&
               isCustom == targetItem.isCustom
    }

    // Identity follows the primary key: name and custom flag only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EQParam

        if (name != other.name) return false

        if (isCustom != other.isCustom) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + isCustom.hashCode()
        return result
    }

}

fun EQParam.deepCopy(
        name: String = this.name,
        equalizer: EqualizerBean = this.equalizer,
        virtualizer: EQStrengthBean = this.virtualizer,
        bassBoost: EQStrengthBean = this.bassBoost,
        volume: VolumeBean = this.volume,
        isCustom: Boolean = this.isCustom
): EQParam {
    // Nested beans are deep-copied even when passed in as overrides.
    return EQParam(name, equalizer.deepCopy(), virtualizer.deepCopy(), bassBoost.deepCopy(), volume.deepCopy(), isCustom)
}
