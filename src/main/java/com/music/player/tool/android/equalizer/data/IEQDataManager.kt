package com.music.player.tool.android.equalizer.data

import com.music.player.tool.android.equalizer.bean.EQParam

interface IEQDataManager {
    fun isDefaultPresetsInited(): Boolean
    fun setDefaultPresetsInited()
    fun getDefaultInitPresets(): List<EQParam>
    fun saveAllPresets(presets: List<EQParam>)
    fun getAllPresets(): List<EQParam>
    fun getCurrentPresetName(): String
    fun isSelectedCustomPreset(): Boolean
    fun queryPreset(name: String, isCustom: Boolean): EQParam?
    fun getCurrentPreset(): EQParam?
    fun setCurrentPreset(param: EQParam)
    fun saveOrUpdatePreset(param: EQParam)
    fun setEQEnable(enable: Boolean)
    fun isEQEnable(): Boolean
}
