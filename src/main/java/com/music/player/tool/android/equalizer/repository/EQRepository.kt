/*
 * Keeps the equalizer presets and pushes them into the audio effects. Storage reads and writes run
 * on ioExecutor. The preset list and the current preset come out as LiveData, and they reload only
 * when a null value is posted to one of the two Unit triggers. The apply methods copy a preset's
 * settings into each effect, and each one first checks that its effect is supported. Construction
 * seeds the default presets once and then fires both triggers, so observers get their first
 * values.
 */
package com.music.player.tool.android.equalizer.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.bean.EQBandBean
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.data.IEQDataManager
import com.music.player.tool.android.equalizer.effect.IEqualizerEffect
import com.music.player.tool.android.equalizer.effect.IStrengthEffect
import com.music.player.tool.android.equalizer.effect.IVolumeEffect
import java.util.concurrent.Executor

/**
 *
 * Repository 层，所有的业务逻辑都是围绕“EQParam”来进行的
 *
 */
class EQRepository(private val equalizerEffect: IEqualizerEffect,
                   private val bassBoostEffect: IStrengthEffect,
                   private val virtualizerEffect: IStrengthEffect,
                   private val volumeEffect: IVolumeEffect,
                   private val dataManager: IEQDataManager,
                   val ioExecutor: Executor) {

    companion object {
        private val TAG = EQRepository::class.java.simpleName
    }

    /**
     * Posting to these triggers is the only way to reload the data. Each post makes the switchMap
     * below build a new source.
     */
    private val refreshAllTrigger = MutableLiveData<Unit>()
    private val refreshCurrentTrigger = MutableLiveData<Unit>()

    /**
     * Each trigger builds a new MutableLiveData and starts the load on ioExecutor, which posts the
     * list back later. switchMap stops observing the previous source, so a late result from an
     * older load is not delivered.
     */
    private val _allPresets = Transformations.switchMap(refreshAllTrigger) {
        MutableLiveData<List<EQParam>>().apply {
            ioExecutor.execute {
                postValue(dataManager.getAllPresets())
            }
        }
    }

    /**
     * A new mediator is built for each new preset list. refreshCurrentTrigger keeps its last
     * value, so once it has been posted, an active mediator emits as soon as it is created and
     * again on every later post.
     */
    private val _currentPreset = Transformations.switchMap(_allPresets) { list ->
        MediatorLiveData<EQParam>().apply {
            addSource(refreshCurrentTrigger) {
                // The stored current name and custom flag must both match. If nothing matches, the
                // last preset is used, and an empty list makes last() throw.
                value = list.find { param ->
                    param.name == dataManager.getCurrentPresetName() && param.isCustom == dataManager.isSelectedCustomPreset()
                } ?: list.last()
            }
        }
    }

    private val mutableToggleEQEnable = MutableLiveData<Boolean>()
    val toggleEQEnable: LiveData<Boolean>
        get() = mutableToggleEQEnable

    init {
        // 初始化数据
        ioExecutor.execute {
            // The defaults are saved before the triggers fire, so the first load already contains
            // them.
            initDefaultPresets()
            dataManager.getAllPresets()
            refreshAllTrigger.postValue(null)
            refreshCurrentTrigger.postValue(null)
            // isEQEnable is read on the executor thread, so the result must go through postValue.
            mutableToggleEQEnable.postValue(isEQEnable())

            bbase.log(TAG, "init, refresh")
        }
    }

    fun getAllPresets(): LiveData<List<EQParam>> {
        return _allPresets
    }

    fun getCurrentPreset(): LiveData<EQParam> {
        return _currentPreset
    }

    fun refreshCurrentPreset() {
        refreshCurrentTrigger.postValue(null)
    }

    fun refreshAllPresets() {
        refreshAllTrigger.postValue(null)
    }

    fun queryPreset(name: String, isCustom: Boolean = true): EQParam? {
        return dataManager.queryPreset(name, isCustom)
    }

    fun setCurrentPreset(param: EQParam) {
        ioExecutor.execute {
            // The check runs on the executor against the stored current preset. An equal preset is
            // skipped and triggers no refresh.
            if (param != dataManager.getCurrentPreset()) {
                dataManager.setCurrentPreset(param)
                refreshCurrentTrigger.postValue(null)

                bbase.log(TAG, "setCurrentPreset, " + param)
            }
        }
    }

    fun applyPresetEffect(param: EQParam) {
        bbase.log(TAG, "applyPresetEffect, " + param)

        applyEqualizerEffect(param)
        applyBassBoostEffect(param)
        applyVirtualizerEffect(param)
        applyVolumeEffect(param)
    }

    fun applyEqualizerEffect(param: EQParam) {
        if (equalizerEffect.isSupported()) {
            param.equalizer.bands.forEach { bandBean ->
                applyEqualizerBandLevel(bandBean)
            }
        }
    }

    fun applyEqualizerBandLevel(eqBand: EQBandBean) {
        if (equalizerEffect.isSupported()) {
            // getBand returns -1 when the effect has no band at this centre frequency.
            val freqCenterArrIndex = equalizerEffect.getBand(0, eqBand.centerFreq)
            // -1 表示找不到对应的 band
            if (freqCenterArrIndex != -1) {
                // The enable flag is set once per band, so the effect ends up with the flag of the
                // last band that matched.
                equalizerEffect.setEnabled(0, eqBand.enable)
                equalizerEffect.setEqualizerBandLevel(0, freqCenterArrIndex, eqBand.bandLevel)

                bbase.log(TAG, "applyEqualizerBandLevel, " + eqBand)
            }
        }
    }

    fun applyBassBoostEffect(param: EQParam) {
        if (bassBoostEffect.isSupported()) {
            bassBoostEffect.setEnabled(0, param.bassBoost.enable)
            bassBoostEffect.setStrength(0, param.bassBoost.strength)

            bbase.log(TAG, "applyBassBoostEffect, " + param.bassBoost)
        }
    }

    fun applyVirtualizerEffect(param: EQParam) {
        if (virtualizerEffect.isSupported()) {
            virtualizerEffect.setEnabled(0, param.virtualizer.enable)
            virtualizerEffect.setStrength(0, param.virtualizer.strength)

            bbase.log(TAG, "applyVirtualizerEffect, " + param.virtualizer)
        }
    }

    fun applyVolumeEffect(param: EQParam) {
        if (isVolumeEffectSupported()) {
            // The left gain is derived from the right gain. For example, rightGain 0.3 gives left
            // 0.7 and right 0.3.
            volumeEffect.setStereoVolume(1 - param.volume.rightGain, param.volume.rightGain)

            bbase.log(TAG, "applyVolumeEffect, " + param.volume)
        }
    }

    fun releaseVolumeEffect() {
        volumeEffect.release()
    }

    fun isVolumeEffectSupported(): Boolean {
        return volumeEffect.isSupported()
    }

    fun saveOrUpdatePreset(param: EQParam) {
        ioExecutor.execute {
            dataManager.saveOrUpdatePreset(param)
            refreshAllTrigger.postValue(null)

            bbase.log(TAG, "saveOrUpdatePreset, " + param)
        }
    }

    fun saveOrUpdateCurrentPreset(param: EQParam) {
        ioExecutor.execute {
            dataManager.saveOrUpdatePreset(param)
            dataManager.setCurrentPreset(param)
            // Only the list trigger is posted here. The current preset still re-emits, because the
            // new list builds a new mediator that replays the stored refreshCurrentTrigger value.
            refreshAllTrigger.postValue(null)

            bbase.log(TAG, "saveOrUpdateCurrentPreset, " + param)
        }
    }

    fun setEQEnable(enable: Boolean) {
        ioExecutor.execute {
            dataManager.setEQEnable(enable)
        }
    }

    /**
     * The stored flag is written on the executor, but the LiveData is set at once with value, so
     * the caller must be on the main thread. When enabling with a null param, no effect is
     * applied.
     */
    fun setEQEnableAndEffectApply(enable: Boolean, currentParam: EQParam? = null) {
        setEQEnable(enable)

        if (enable) {
            currentParam?.let {
                applyPresetEffect(currentParam)
            }
        } else {
            release()
        }

        mutableToggleEQEnable.value = enable
    }

    fun isEQEnable(): Boolean {
        return dataManager.isEQEnable()
    }

    /**
     * Every effect is released, including volume, whether or not it is supported.
     */
    fun release() {
        equalizerEffect.release()
        bassBoostEffect.release()
        virtualizerEffect.release()
        releaseVolumeEffect()

        bbase.log(TAG, "release")
    }

    private fun initDefaultPresets() {
        // 预置数据只初始化一次
        if (!dataManager.isDefaultPresetsInited()) {
            val presets = dataManager.getDefaultInitPresets()
            presets.forEach {
                it.equalizer.bands.forEach { band ->
                    band.enable =
                        band.enable && equalizerEffect.isSupported() &&
                                equalizerEffect.getBand(0, band.centerFreq) != -1
                }
                it.bassBoost.enable = it.bassBoost.enable && bassBoostEffect.isSupported()
                it.virtualizer.enable = it.virtualizer.enable && virtualizerEffect.isSupported()
            }
            dataManager.saveAllPresets(presets)
            // The inited mark is set only after saveAllPresets, so the defaults are seeded again
            // if that save does not finish.
            dataManager.setDefaultPresetsInited()

            bbase.log(TAG, "initDefaultPresets")
        }
    }

}
