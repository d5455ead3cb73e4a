/*
 * Connects the equalizer UI to EQRepository: preset lists and the current preset come straight
 * from the repository as LiveData. Saving a named preset starts in saveTargetPreset, which feeds a
 * switchMap that checks for the name and saves on the repository's I/O executor, then posts
 * whether it saved. toggleVolume combines the EQ-enabled flag with the headset state from
 * HeadphoneReceiver. Every apply method checks isEQEnable first: band, bass boost and virtualizer
 * changes are dropped while it is off, and preset and volume changes release the volume effect
 * instead.
 */
package com.music.player.tool.android.equalizer.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.music.player.tool.android.equalizer.bean.EQBandBean
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.receiver.HeadphoneReceiver
import com.music.player.tool.android.equalizer.repository.EQRepository

class EQViewModel(private val eqRepository: EQRepository) : ViewModel() {

    val allPresets = eqRepository.getAllPresets()

    val currentPreset = eqRepository.getCurrentPreset()

    private val toggleSaveTargetPreset = MutableLiveData<EQParam>()

    // Saves the preset only when no preset with the same name exists; emits whether it was saved
    val saveTargetPresetResult: LiveData<Boolean> =
        Transformations.switchMap(toggleSaveTargetPreset) { param ->
            val result = MutableLiveData<Boolean>()

            // The lookup and save run off the main thread, so results use postValue. A fresh
            // LiveData per request means observers only see the latest request's outcome.
            eqRepository.ioExecutor.execute {
                if (eqRepository.queryPreset(param.name, param.isCustom) == null) {
                    saveOrUpdateCurrentPreset(param)
                    // The newly saved preset also becomes the current one, still on the executor
                    // thread.
                    selectPreset(param)
                    result.postValue(true)
                } else {
                    result.postValue(false)
                }
            }

            result
        }!!


    val toggleEQEnable: LiveData<Boolean> = eqRepository.toggleEQEnable

    /**
     * Emits pairs of (volume effect usable, headset on), where usable means the EQ is enabled and
     * the repository reports volume-effect support.
     */
    val toggleVolume =
        Transformations.switchMap(toggleEQEnable) { eqEnable ->
            val result = MediatorLiveData<Pair<Boolean, Boolean>>()

            // switchMap builds a new mediator on each enable change, so the pair is recomputed
            // with the new flag. Null headset states are skipped, so nothing is emitted until the
            // headset state is known.
            result.addSource(HeadphoneReceiver.instance.isHeadsetOn) {
                it ?: return@addSource
                val enable = eqEnable && eqRepository.isVolumeEffectSupported()
                result.value = enable to it
            }
            result
        }!!

    fun isEQEnable(): Boolean {
        return eqRepository.isEQEnable()
    }

    fun selectPreset(param: EQParam) {
        eqRepository.setCurrentPreset(param)
    }

    fun refreshCurrentPreset() {
        eqRepository.refreshCurrentPreset()
    }

    fun saveOrUpdateCurrentPreset(param: EQParam) {
        eqRepository.saveOrUpdateCurrentPreset(param)
    }

    fun applyEqualizerBandLevel(eqBand: EQBandBean) {
        if (isEQEnable()) {
            eqRepository.applyEqualizerBandLevel(eqBand)
        }
    }

    fun applyBassBoostEffect(param: EQParam) {
        if (isEQEnable()) {
            eqRepository.applyBassBoostEffect(param)
        }
    }

    fun applyVirtualizerEffect(param: EQParam) {
        if (isEQEnable()) {
            eqRepository.applyVirtualizerEffect(param)
        }
    }

    fun applyPresetEffect(param: EQParam) {
        when (isEQEnable()) {
            true -> eqRepository.applyPresetEffect(param)
            false -> eqRepository.releaseVolumeEffect()
        }
    }

    fun applyVolumeEffect(param: EQParam) {
        when (isEQEnable()) {
            true -> eqRepository.applyVolumeEffect(param)
            false -> eqRepository.releaseVolumeEffect()
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread, and the save only runs while
     * saveTargetPresetResult is observed.
     */
    fun saveTargetPreset(param: EQParam) {
        toggleSaveTargetPreset.value = param
    }

    fun setEQEnableAndApply(enable: Boolean, currentParam: EQParam? = null) {
        eqRepository.setEQEnableAndEffectApply(enable, currentParam)
    }
}
