/*
 * Bass-boost effect exposed as a single lazily built instance, on top of the base class's
 * per-session caching. setStrength takes a strength as a fraction, scales it to the platform's
 * 0–1000 range, applies it to the session's effect and returns the value the effect actually
 * reports.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.BassBoost
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.effect.IStrengthEffect

/**
 * 低音強調のネイティブ効果
 */
class BassBoostEffectNativeImpl private constructor() : AbsControllableEffectNativeImpl<BassBoost>(), IStrengthEffect
{

    companion object
    {
        private val TAG = BassBoostEffectNativeImpl::class.java.simpleName
        // Upper end of the platform BassBoost strength scale; 1.0f maps to it.
        private const val MAX_STRENGTH = 1000

        val instance by lazy { BassBoostEffectNativeImpl() }
    }

    override fun createEffect(priority: Int, audioSession: Int): BassBoost
    {
        return BassBoost(priority, audioSession)
    }

    override fun getType(): String
    {
        return "Bass Boost"
    }

    override fun setStrength(audioSession: Int, strength: Float): Float
    {
        if (isSupported())
        {
            getEffect(audioSession)?.apply {
                // Truncates toward zero, e.g. 0.4567f becomes 456; inputs above 32.767 overflow
                // when narrowed to Short, e.g. 32.768f gives -32768.
                val strengthInt = (strength * MAX_STRENGTH).toInt().toShort()
                try
                {
                    setStrength(strengthInt)
                    val percentNew = roundedStrength.toFloat() / MAX_STRENGTH
                    bbase.log(TAG, "setStrength.${getType()}: $percentNew")
                    // Returns from setStrength itself, since the apply lambda is inlined.
                    return percentNew
                }
                catch (e: IllegalStateException)
                {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                }
                catch (e: IllegalArgumentException)
                {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                }
                catch (e: UnsupportedOperationException)
                {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                }
                catch (e: RuntimeException)
                {
                    bbase.loge(TAG, "setStrength.${getType()}: $e")
                }
            }
        }

        // When the effect is unsupported, cannot be created or fails, the requested strength is
        // returned unchanged.
        return strength
    }

}
