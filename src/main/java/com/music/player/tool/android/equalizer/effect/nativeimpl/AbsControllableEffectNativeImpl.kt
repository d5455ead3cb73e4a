/*
 * Wraps one kind of Android platform audio effect so it can be switched per audio session. At
 * construction it scans the device's effect descriptors for the type UUID matching getType() and
 * records whether the device offers it, and the public calls check that flag first. Effects are
 * created lazily by getEffect on first use for a session, through the subclass's createEffect.
 * They are cached in a concurrent map keyed by session id until release disables, frees and drops
 * them all.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.AudioEffect
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.effect.IBaseControllableEffect
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 原生効果用のベースクラス
 */
abstract class AbsControllableEffectNativeImpl<T : AudioEffect> : IBaseControllableEffect
{
    // One effect per audio session id; entries stay until release clears the map.
    private val effectInstances = ConcurrentHashMap<Int, T>(16, 0.75f, 2)
    abstract fun createEffect(priority: Int, audioSession: Int): T

    // Set only in init; stays false when no descriptor matches or the query throws.
    private var supported = false
    companion object
    {
        private val TAG = AbsControllableEffectNativeImpl::class.java.simpleName
        const val PRIORITY = 0
    }

    // getType() runs here during base-class construction, before subclass fields are initialized,
    // so implementations must return a value that does not depend on them.
    init
    {
        try
        {
            val effects = AudioEffect.queryEffects()

            val typeUUID = toNativeEffectType()
            for (descriptor in effects)
            {
                if (descriptor.type == typeUUID)
                {
                    supported = true
                    break
                }
            }
        }
        catch (e: IllegalStateException)
        {
            e.printStackTrace()
        }

        bbase.log(TAG, "AbsControllableEffectNativeImpl.init.${getType()}, support=$supported")
    }

    override fun isSupported(): Boolean
    {
        return supported
    }

    override fun setEnabled(audioSession: Int, enable: Boolean): Int
    {
        // -1 is returned when the effect is unsupported, cannot be created or throws; otherwise
        // the platform status from setEnabled is returned.
        var success = -1
        if (supported)
        {
            getEffect(audioSession)?.apply {
                try
                {
                    success = setEnabled(enable)
                }
                catch (ignore: IllegalStateException)
                {
                }
            }
        }

        return success
    }

    override fun release()
    {
        if (supported)
        {
            // Each effect is disabled before it is released; a failure on one entry is logged and
            // the loop goes on with the rest.
            for (entry in effectInstances)
            {
                try
                {
                    entry.value.setEnabled(false)
                    entry.value.release()
                }
                catch (e: IllegalStateException)
                {
                    e.printStackTrace()
                }
            }

            // After clearing, the next getEffect for any session creates a fresh effect.
            effectInstances.clear()
        }
    }

    // Lookup only; returns null when the session has no cached effect.
    protected fun getEffectNoCreate(audioSession: Int): T?
    {
        return effectInstances[audioSession]
    }

    protected fun getEffect(audioSession: Int): T?
    {
        return getEffectNoCreate(audioSession)
                ?: try
                {
                    // If another thread stored an effect first, putIfAbsent returns that one, so
                    // all callers share it, and the one created here is released.
                    createEffect(PRIORITY, audioSession)
                            .let { created -> effectInstances.putIfAbsent(audioSession, created)?.also { created.release() } ?: created }
                }
                catch (e: IllegalStateException)
                {
                    bbase.loge(TAG, "getEffect.${getType()}: $e")
                    null
                }
                catch (e: IllegalArgumentException)
                {
                    bbase.loge(TAG, "getEffect.${getType()}: $e")
                    null
                }
                catch (e: UnsupportedOperationException)
                {
                    bbase.loge(TAG, "getEffect.${getType()}: $e")
                    null
                }
                catch (e: RuntimeException)
                {
                    // RuntimeException catches any other unchecked failure from effect
                    // construction; in every case null is returned and nothing is cached.
                    bbase.loge(TAG, "getEffect.${getType()}: $e")
                    null
                }
    }

    private fun toNativeEffectType(): UUID
    {
        // Matching is exact, including case and spaces. Any other name falls back to the null
        // effect type.
        return when (getType())
        {
            "Volume"      -> VolumeAudioEffect.EFFECT_TYPE_VOLUME

            "Equalizer"   -> AudioEffect.EFFECT_TYPE_EQUALIZER

            "Bass Boost"  -> AudioEffect.EFFECT_TYPE_BASS_BOOST

            "Virtualizer" -> AudioEffect.EFFECT_TYPE_VIRTUALIZER

            else          -> VolumeAudioEffect.EFFECT_TYPE_NULL
        }
    }
}
