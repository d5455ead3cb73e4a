/*
 * Wraps the platform Virtualizer as a lazily created singleton and exposes its strength on a
 * 0-to-1 float scale. setStrength scales the fraction to the device's 0–1000 range and applies it
 * to the effect for the session. It then converts the effect's rounded strength back, so callers
 * learn the value actually applied.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.Virtualizer
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.effect.IStrengthEffect

class VirtualizerEffectNativeImpl private constructor() : AbsControllableEffectNativeImpl<Virtualizer>(), IStrengthEffect {

    override fun createEffect(priority: Int, audioSession: Int): Virtualizer =
            Virtualizer(priority, audioSession)

    override fun getType() = "Virtualizer"

    /* Virtualizer */

    override fun setStrength(audioSession: Int, strength: Float): Float {
        // Stays the requested value when unsupported, when there is no effect for the session, or
        // when a call throws.
        var appliedStrength = strength
        if (isSupported()) {
            getEffect(audioSession)?.let { virtualizer ->
                try {
                    // Truncates rather than rounds: 0.4567 becomes 456. A read-back of 500 then
                    // returns 0.5.
                    virtualizer.setStrength((MAX_STRENGTH * strength).toInt().toShort())
                    appliedStrength = virtualizer.roundedStrength.toFloat() / MAX_STRENGTH
                    bbase.log(TAG, "setStrength.${getType()}: $appliedStrength")
                } catch (e: IllegalStateException) {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                } catch (e: IllegalArgumentException) {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                } catch (e: UnsupportedOperationException) {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                } catch (e: RuntimeException) {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                }
            }
        }
        return appliedStrength
    }

    companion object {
        private val TAG = VirtualizerEffectNativeImpl::class.java.simpleName
        private const val MAX_STRENGTH = 1000
        val instance: VirtualizerEffectNativeImpl by lazy { VirtualizerEffectNativeImpl() }
    }

}
