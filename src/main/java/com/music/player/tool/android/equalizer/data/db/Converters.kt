/*
 * Lets Room store complex bean fields as single JSON text columns by converting them with Gson.
 * Each stored type has a matching pair of methods, one each way, and Room picks the pair by
 * parameter and return type.
 */
package com.music.player.tool.android.equalizer.data.db

import android.arch.persistence.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.music.player.tool.android.equalizer.bean.EQBandBean
import com.music.player.tool.android.equalizer.bean.EQStrengthBean
import com.music.player.tool.android.equalizer.bean.EqualizerBean
import com.music.player.tool.android.equalizer.bean.VolumeBean

class Converters {

    /**
     * One Gson instance is reused for every conversion this converter object does.
     */
    private val gson = Gson()

    /**
     * The anonymous TypeToken subclass keeps the List<EQBandBean> element type at runtime. Without
     * it, erasure would let Gson fill the list with generic maps instead of EQBandBean objects.
     */
    @TypeConverter
    fun toEQBandList(value: String): List<EQBandBean> = gson.fromJson(
        value,
        object : TypeToken<List<EQBandBean>>() {}.type
    )

    @TypeConverter
    fun eqBandListToString(list: List<EQBandBean>): String = gson.toJson(list)

    @TypeConverter
    fun equalizerBeanToString(value: EqualizerBean): String = gson.toJson(value)

    @TypeConverter
    fun toEqualizerBean(value: String): EqualizerBean = gson.fromJson(
        value,
        object : TypeToken<EqualizerBean>() {}.type
    )

    @TypeConverter
    fun toEQStrengthBean(value: String): EQStrengthBean = gson.fromJson(
        value,
        object : TypeToken<EQStrengthBean>() {}.type
    )

    @TypeConverter
    fun eqStrengthBeanToString(value: EQStrengthBean): String = gson.toJson(value)

    @TypeConverter
    fun toVolumeBean(value: String): VolumeBean = gson.fromJson(
        value,
        object : TypeToken<VolumeBean>() {}.type
    )

    @TypeConverter
    fun volumeBeanToString(value: VolumeBean): String = gson.toJson(value)
}
