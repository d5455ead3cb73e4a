/*
 * Covers the effect core below the screen: seeding of built-in presets, the global switch's effect
 * on the live Android audio effects and its stored flag, and how a first start adapts presets to
 * the device. The third test builds an EQRepository directly from the fake effect classes at the
 * bottom, so no activity is involved there.
 */
package com.music.player.tool.android.equalizer

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.support.v7.widget.SwitchCompat
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.data.db.AppDatabase
import com.music.player.tool.android.equalizer.data.db.EQDbDataManagerImpl
import com.music.player.tool.android.equalizer.effect.IEqualizerEffect
import com.music.player.tool.android.equalizer.effect.IStrengthEffect
import com.music.player.tool.android.equalizer.effect.IVolumeEffect
import com.music.player.tool.android.equalizer.repository.EQRepository
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class EqCoreTest : AppTestBase() {

    /**
     * Reads preset rows from the database's DAO directly, below the data manager, so counts
     * include every stored row.
     */
    private fun presetRows() = io { AppDatabase.getInstance(app).presetDao().getAllPresets() }

    @Test
    fun builtInPresetsGoInOnceAndNormalIsCurrent() {
        // Launching the main screen is enough to seed the nine built-in presets and make normal
        // current.
        launchMain()
        assertEquals(9, presetRows().size)
        assertTrue(presetRows().none { it.isCustom })
        assertEquals("normal", io { EQDbDataManagerImpl.getInstance(app).getCurrentPreset()!!.name })

        // A new start of the process builds a new repository on the same database.
        reset(InjectorUtils, "eqRepository")
        // Getting the repository again after clearing it runs its start-up against the existing
        // rows; the count must stay 9, so seeding is not repeated.
        InjectorUtils.getEQRepository(app)
        settle()
        assertEquals(9, presetRows().size)
    }

    @Test
    fun eqSwitchAppliesCurrentPresetReleasesItAndComesBack() {
        val main = launchMain().get()
        val switch = main.findViewById<SwitchCompat>(R.id.eqGlobalSwitch)
        switch.isChecked = true
        settle()
        // The switch state is persisted under IS_EQ_ENABLE.
        assertTrue(SharePfsHelper.getInstance(app).getBoolean("IS_EQ_ENABLE", false))
        val equalizer = liveEffect<Equalizer>()!!
        assertTrue(equalizer.enabled)
        // Every frequency maps to the last band of the shadow equalizer: the 14 kHz level wins.
        assertEquals(300, equalizer.getBandLevel(4).toInt())
        assertTrue(liveEffect<BassBoost>()!!.enabled)

        switch.isChecked = false
        settle()
        // Turning the switch off leaves no live effect and stores false.
        assertTrue(liveEffects().isEmpty())
        assertFalse(SharePfsHelper.getInstance(app).getBoolean("IS_EQ_ENABLE", true))

        switch.isChecked = true
        settle()
        // A fresh activity reads the stored flag and shows the switch on again.
        val next = Robolectric.buildActivity(main.javaClass).setup().get()
        settle()
        assertTrue(next.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked)
    }

    @Test
    fun unmatchedBandsAndUnsupportedEffectsAreSwitchedOffOnFirstStart() {
        val dataManager = EQDbDataManagerImpl.getInstance(app)
        // Constructing the repository runs its first-start setup with fakes: an equalizer lacking
        // a 60 Hz band, and bass boost and virtualizer reporting unsupported.
        EQRepository(BandlessEqualizer(), NoEffect(), NoEffect(), NoVolume(), dataManager, InjectorUtils.getIOExecutor())
        settle()
        val normal: EQParam = io { dataManager.queryPreset("normal", false)!! }
        // Only the first band, whose frequency the fake maps to -1, is turned off; the unsupported
        // effects are disabled in the stored normal preset.
        assertEquals(listOf(false, true, true, true, true), normal.equalizer.bands.map { it.enable })
        assertFalse(normal.bassBoost.enable)
        assertFalse(normal.virtualizer.enable)
    }

    /** A device equalizer with no band at 60 Hz. */
    private class BandlessEqualizer : IEqualizerEffect {
        override fun getType() = "Equalizer"
        override fun isSupported() = true
        override fun setEnabled(audioSession: Int, enable: Boolean) = 0
        override fun release() {}
        override fun getNumberOfBands(audioSession: Int) = 4
        override fun getBandLevelRange(audioSession: Int) = listOf(-1500, 1500)
        /**
         * Frequencies are in milliHertz, so 60000 is the 60 Hz band; -1 means no matching band,
         * and every other frequency maps to band 0.
         */
        override fun getBand(audioSession: Int, frequency: Int) = if (frequency == 60000) -1 else 0
        override fun setEqualizerBandLevel(audioSession: Int, band: Int, level: Int) = level
    }

    /**
     * A strength effect that reports itself unsupported; setEnabled returns -1.
     */
    private class NoEffect : IStrengthEffect {
        override fun getType() = "None"
        override fun isSupported() = false
        override fun setEnabled(audioSession: Int, enable: Boolean) = -1
        override fun release() {}
        override fun setStrength(audioSession: Int, strength: Float) = strength
    }

    /**
     * A volume effect that reports itself unsupported; its setter does nothing.
     */
    private class NoVolume : IVolumeEffect {
        override fun getType() = "Volume"
        override fun isSupported() = false
        override fun setStereoVolume(leftGain: Float, rightGain: Float) {}
        override fun release() {}
    }
}
