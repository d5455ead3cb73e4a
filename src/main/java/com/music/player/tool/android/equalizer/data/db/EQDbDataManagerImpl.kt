/*
 * Keeps equalizer state in two stores: preset rows of EQParam go through the preset DAO from
 * AppDatabase, while flags and the current selection go into shared preferences through
 * SharePfsHelper. Default presets are parsed from a bundled JSON asset and handed back without
 * being saved. The inited flag is separate from the saved rows, so saving the defaults and marking
 * them inited are two separate calls. The current preset is kept as a name plus custom-flag pair
 * and resolved through a DAO lookup on each read.
 */
package com.music.player.tool.android.equalizer.data.db

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.data.IEQDataManager
import com.music.player.tool.android.equalizer.utils.SharePfsHelper

/**
 * Private constructor; instances come only from getInstance, which passes in the application
 * context.
 */
class EQDbDataManagerImpl private constructor(val context: Context) : IEQDataManager {
    private val presetDao = AppDatabase.getInstance(context).presetDao()
    private val sp = SharePfsHelper.getInstance(context)
    override fun isDefaultPresetsInited(): Boolean {
        return sp.getBoolean("IS_INIT_PRESETS", false)
    }

    override fun setDefaultPresetsInited() {
        sp.putBoolean("IS_INIT_PRESETS", true)
    }

    override fun getDefaultInitPresets(): List<EQParam> {
        try {
            // Both the asset stream and the JSON reader are closed after parsing
            return context.assets.open(DEFAULT_PRESETS_FILENAME).use { inputStream ->
                JsonReader(inputStream.reader()).use { reader ->
                    val presetType = object : TypeToken<List<EQParam>>() {}.type
                    // Gson can return null, for example when the asset holds a literal null, so
                    // the result falls back to an empty list.
                    var result = Gson().fromJson<List<EQParam>?>(reader, presetType)
                    if (result == null) {
                        result = ArrayList()
                    }
                    result
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing asset or malformed JSON, yields an empty list instead
            // of throwing.
            e.printStackTrace()
            return arrayListOf()
        }
    }

    override fun saveAllPresets(presets: List<EQParam>) {
        presetDao.saveAllPresets(presets)
    }

    override fun getAllPresets(): List<EQParam> {
        return presetDao.getAllPresets()
    }

    override fun getCurrentPresetName(): String {
        // The "normal" fallback covers both a missing key and a null stored value.
        return sp.getString("CURRENT_SELECTED_PRESET_NAME", "normal") ?: "normal"
    }

    override fun isSelectedCustomPreset(): Boolean {
        return sp.getBoolean("CURRENT_SELECTED_PRESET_IS_CUSTOM", false)
    }

    override fun queryPreset(name: String, isCustom: Boolean): EQParam? {
        return presetDao.getPreset(name, isCustom)
    }

    override fun getCurrentPreset(): EQParam? {
        // Returns null when the DAO has no row matching the stored name and flag.
        return queryPreset(name = getCurrentPresetName(), isCustom = isSelectedCustomPreset())
    }

    /**
     * Only records the selection key; the preset itself must be saved separately for
     * getCurrentPreset to find it.
     */
    override fun setCurrentPreset(param: EQParam) {
        sp.putString("CURRENT_SELECTED_PRESET_NAME", param.name)
        sp.putBoolean("CURRENT_SELECTED_PRESET_IS_CUSTOM", param.isCustom)
    }

    override fun saveOrUpdatePreset(param: EQParam) {
        presetDao.savePreset(param)
    }

    override fun setEQEnable(enable: Boolean) {
        sp.putBoolean("IS_EQ_ENABLE", enable)
    }

    override fun isEQEnable(): Boolean {
        return sp.getBoolean("IS_EQ_ENABLE", false)
    }

    companion object {
        private const val DEFAULT_PRESETS_FILENAME = "eq_presets.json"

        @Volatile
        private var INSTANCE: EQDbDataManagerImpl? = null

        /**
         * Double-checked locking on the volatile field; only the first caller's context is kept,
         * and later contexts are ignored.
         */
        fun getInstance(context: Context): EQDbDataManagerImpl {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: EQDbDataManagerImpl(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
