/*
 * Steers audio toward one side through a lazily created volume effect, but only while the cached
 * headset state reports a connected headset. The constructor checks once, when the singleton is
 * first created, whether the device lists an effect of the volume type; a failing query leaves
 * that flag false. setStereoVolume either pushes a position into the shared effect or releases it.
 * Release clears the field, so the next getEffect call builds a fresh instance with stereo
 * positioning switched on.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.AudioEffect
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.effect.IVolumeEffect
import com.music.player.tool.android.equalizer.receiver.HeadphoneReceiver

class VolumeEffectNativeImpl private constructor() : IVolumeEffect {

    companion object {
        private val TAG = VolumeEffectNativeImpl::class.java.simpleName

        private const val SAMPLE_RATE_HERTZ = 16000

        val instance: VolumeEffectNativeImpl by lazy {
            VolumeEffectNativeImpl()
        }
    }

    private var supported: Boolean = false

    init {
        try {
            val effects = AudioEffect.queryEffects()
            for (effect in effects) {
                if (effect.type == VolumeAudioEffect.EFFECT_TYPE_VOLUME) {
                    supported = true
                    break
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        bbase.log(TAG, "VolumeEffectNativeImpl.init.${getType()}, support=$supported")
    }

    override fun getType(): String {
        return "Volume"
    }

    override fun isSupported(): Boolean {
        // Calling getEffect here creates the effect as a side effect if none exists yet, even when
        // the flag is false.
        return supported && getEffect().isSupported()
    }

    override fun setStereoVolume(leftGain: Float, rightGain: Float) {

        if (HeadphoneReceiver.instance.getCurrentHeadsetOnCache()) {

            // Maps the right gain onto a stereo position between -1000 and 1000
            val pos = (rightGain * VolumeAudioEffect.STEREO_POSITION_RANGE + VolumeAudioEffect.STEREO_POSITION_MIN).toInt()

            bbase.log(TAG, "setStereoVolume, leftGain=$leftGain, rightGain=$rightGain, pos=$pos")

            getEffect().setStereoPosition(pos)
        } else {
            // Without a headset the effect is released rather than kept idle; the next call made
            // with a headset rebuilds it through getEffect.
            release()
        }
    }

    private var effect: VolumeAudioEffect? = null

    private fun getEffect(): VolumeAudioEffect {

        if (effect == null) {
            effect = VolumeAudioEffect(0, 0)
            effect?.setEnableStereoPosition(true)
        }
        return effect!!
    }

    override fun release() {
        bbase.log(TAG, "release")
        effect?.release()
        effect = null
    }
}
