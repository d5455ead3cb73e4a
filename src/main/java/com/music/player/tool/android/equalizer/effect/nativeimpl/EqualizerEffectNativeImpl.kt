/*
 * Wraps the platform Equalizer audio effect as a lazily created singleton. Construction probes a
 * temporary Equalizer on session 0 to cache the band count, the level range, each band's frequency
 * range and each band's center frequency, then releases it. The query methods answer from this
 * cache rather than from a live effect. getBand maps a frequency to a band index and remembers
 * every answer. setEqualizerBandLevel applies a level to the effect for a session and returns the
 * level the effect reports back.
 */
package com.music.player.tool.android.equalizer.effect.nativeimpl

import android.media.audiofx.Equalizer
import android.util.SparseIntArray
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.effect.IEqualizerEffect

class EqualizerEffectNativeImpl private constructor() : AbsControllableEffectNativeImpl<Equalizer>(), IEqualizerEffect {

    override fun createEffect(priority: Int, audioSession: Int): Equalizer =
            Equalizer(priority, audioSession)

    override fun getType() = "Equalizer"

    /* Equalizer */

    private var numberOfBands = 0
    /**
     * Holds the [min, max] pair the device reports, and stays empty if probing fails before
     * reaching it.
     */
    private var bandLevelRange: List<Int> = ArrayList()
    /**
     * Memo of frequency to band index, including misses stored as -1; getBand reads it with -2 as
     * the "not yet looked up" sentinel.
     */
    private val bandMap = SparseIntArray()
    /**
     * Stays null when probing throws early or reports no bands, which getBand treats as "no band".
     */
    private var bandFreqRangeArray: Array<IntArray>? = null
    private val systemBandCenterFreqArray: MutableList<Int> = ArrayList()

    /**
     * Runs once per process, because the constructor is private and only the lazy instance calls
     * it. If a step throws, fields set before it keep their values and later ones stay at their
     * defaults.
     */
    init {
        var equalizer: Equalizer? = null
        try {
            equalizer = createEffect(PRIORITY, 0)
            numberOfBands = equalizer.numberOfBands.toInt()
            bandLevelRange = equalizer.bandLevelRange.map(Short::toInt)
            bbase.log(TAG, "init, numberOfBands=$numberOfBands, bandLevelRange=[${bandLevelRange[0]}, ${bandLevelRange[1]}]")
            if (numberOfBands > 0) {
                bandFreqRangeArray = Array(numberOfBands) { IntArray(2) }
                for (band in 0 until numberOfBands) {
                    val freqRange = equalizer.getBandFreqRange(band.toShort())
                    bandFreqRangeArray!![band][0] = freqRange[0]
                    bandFreqRangeArray!![band][1] = freqRange[1]
                    // The last band may report an empty range; let it cover everything above its lower bound.
                    if (band == numberOfBands - 1 && freqRange[0] >= freqRange[1]) {
                        // For example, a last band reporting [14000000, 0] becomes [14000000,
                        // Int.MAX_VALUE], so any higher frequency maps to it.
                        bandFreqRangeArray!![band][1] = Int.MAX_VALUE
                    }
                    systemBandCenterFreqArray.add(equalizer.getCenterFreq(band.toShort()))
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            // Releases the probe effect even after a failure, since it exists only to read
            // capabilities.
            equalizer?.release()
        }
    }

    override fun getNumberOfBands(audioSession: Int) = if (!isSupported()) {
        0
    } else {
        numberOfBands
    }

    override fun getBandLevelRange(audioSession: Int): List<Int> = if (!isSupported()) {
        ArrayList<Int>()
    } else {
        bandLevelRange
    }

    /**
     * Returns -1 when unsupported or when nothing was probed. Ranges are inclusive at both ends,
     * so a frequency on a shared edge goes to the lower band: with ranges [0,100] and [100,200],
     * frequency 100 gives band 0.
     */
    override fun getBand(audioSession: Int, frequency: Int): Int {
        var band = -1
        if (isSupported() && numberOfBands != 0 && bandFreqRangeArray != null) {
            band = bandMap.get(frequency, -2)
            if (band == -2) {
                band = bandFreqRangeArray!!.indexOfFirst { freqRange -> frequency in freqRange[0]..freqRange[1] }
                // Fall back to an exact match on a band's center frequency.
                if (band == -1) {
                    band = systemBandCenterFreqArray.indexOf(frequency)
                }
                // Misses are cached too, so an unmatched frequency costs one scan only.
                bandMap.put(frequency, band)
                bbase.log(TAG, "getBand[$frequency].${getType()} = $band")
            }
        }
        return band
    }

    /**
     * Returns the requested level unchanged when unsupported, when there is no effect for the
     * session, or when a call throws; otherwise returns what the effect reads back after the set.
     */
    override fun setEqualizerBandLevel(audioSession: Int, band: Int, level: Int): Int {
        var appliedLevel = level
        if (isSupported()) {
            getEffect(audioSession)?.let { equalizer ->
                try {
                    equalizer.setBandLevel(band.toShort(), level.toShort())
                    appliedLevel = equalizer.getBandLevel(band.toShort()).toInt()
                    bbase.log(TAG, "setEqualizerBandLevel[$band].${getType()}: $appliedLevel")
                } catch (e: IllegalStateException) {
                    bbase.loge(TAG, "setEqualizerBandLevel[$band].${getType()}: $e")
                } catch (e: IllegalArgumentException) {
                    bbase.loge(TAG, "setEqualizerBandLevel[$band].${getType()}: $e")
                } catch (e: UnsupportedOperationException) {
                    bbase.loge(TAG, "setEqualizerBandLevel[$band].${getType()}: $e")
                } catch (e: RuntimeException) {
                    bbase.loge(TAG, "setEqualizerBandLevel[$band].${getType()}: $e")
                }
            }
        }
        return appliedLevel
    }

    companion object {
        private val TAG = EqualizerEffectNativeImpl::class.java.simpleName
        val instance: EqualizerEffectNativeImpl by lazy { EqualizerEffectNativeImpl() }
    }

}
