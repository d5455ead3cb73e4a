package com.music.player.tool.android.equalizer.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.bean.EQBandBean
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.bean.deepCopy
import com.music.player.tool.android.equalizer.data.EqParamCache
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.viewmodel.EQViewModel
import com.music.player.tool.android.equalizer.widget.ArcSeekBar
import com.music.player.tool.android.equalizer.widget.MarkSeekBar
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_effect.*

/**
 * The effect screen: preset spinner, one slider per band, bass boost and virtualizer knobs, the
 * stereo balance and "save as". A control only acts when its value differs from the current
 * preset, so showing a preset never feeds back into it.
 */
class EffectFragment : Fragment() {

    companion object {
        val TAG = EffectFragment::class.java.simpleName

        /** Knob and balance progress 0..100 stands for 0..1. */
        private const val PROGRESS_MAX = 100

        fun newInstance() = EffectFragment()
    }

    private lateinit var viewModel: EQViewModel

    private var currentParam: EQParam? = null

    private var eqEnable = false

    /** Set while a preset is shown, so the sliders' callbacks (setMax reports too) are ignored. */
    private var binding = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_effect, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity's view model, so the screen and the EQ switch share one state.
        viewModel = ViewModelProviders.of(requireActivity(), InjectorUtils.provideEQViewModelFactory(requireContext()))
            .get(EQViewModel::class.java)

        presetSpinner.onItemClickListener = { item, isReselected -> if (!isReselected) viewModel.selectPreset(item) }
        bassBoostKnob.setOnProgressChangeListener(KnobListener({ it.bassBoost.strength }) { param, strength ->
            param.deepCopy(bassBoost = param.bassBoost.deepCopy(strength = strength)).also { viewModel.applyBassBoostEffect(it) }
        })
        virtualizerKnob.setOnProgressChangeListener(KnobListener({ it.virtualizer.strength }) { param, strength ->
            param.deepCopy(virtualizer = param.virtualizer.deepCopy(strength = strength)).also { viewModel.applyVirtualizerEffect(it) }
        })
        balanceSeekBar.max = PROGRESS_MAX
        balanceSeekBar.setOnSeekBarChangeListener(SeekBarListener { progress ->
            val param = currentParam ?: return@SeekBarListener
            if (progress != toProgress(param.volume.rightGain)) {
                param.deepCopy(volume = param.volume.deepCopy(rightGain = progress.toFloat() / PROGRESS_MAX)).let {
                    currentParam = it
                    // The first applies the volume effect, the second stores the preset as current.
                    viewModel.applyVolumeEffect(it)
                    viewModel.saveOrUpdateCurrentPreset(it)
                }
            }
        })
        saveAsBtn.setOnClickListener {
            val name = presetNameInput.text.toString().trim()
            val param = currentParam
            if (name.isNotEmpty() && param != null) {
                viewModel.saveTargetPreset(param.deepCopy(name = name, isCustom = true))
            }
        }

        viewModel.allPresets.observe(this, Observer { presetSpinner.resetAllData(it ?: emptyList()) })
        viewModel.currentPreset.observe(this, Observer { param ->
            param ?: return@Observer
            EqParamCache.INSTANCE.cache = param
            currentParam = param
            bindPreset(param)
            // Applies all of the preset's effects while EQ is on.
            viewModel.applyPresetEffect(param)
        })
        viewModel.toggleEQEnable.observe(this, Observer {
            eqEnable = it ?: false
            setControlsEnabled(eqEnable)
        })
        viewModel.toggleVolume.observe(this, Observer {
            balanceSeekBar.isEnabled = it != null && it.first && it.second
        })
        viewModel.saveTargetPresetResult.observe(this, Observer { saved ->
            if (saved == false) {
                Toast.makeText(requireContext(), R.string.save_preset_name_taken, Toast.LENGTH_SHORT).show()
            } else {
                presetNameInput.text = null
            }
        })
    }

    private fun bindPreset(param: EQParam) {
        binding = true
        presetSpinner.selectedItem = param
        val bands = param.equalizer.bands
        if (bandContainer.childCount != bands.size) {
            bandContainer.removeAllViews()
            bands.indices.forEach { index -> bandContainer.addView(createBandRow(index)) }
        }
        bands.forEachIndexed { index, band ->
            val row = bandContainer.getChildAt(index)
            row.findViewById<TextView>(R.id.bandFreq).text = formatFrequency(band.centerFreq)
            row.findViewById<MarkSeekBar>(R.id.bandSeekBar).apply {
                max = param.equalizer.bandLevelMax - param.equalizer.bandLevelMin
                progress = band.bandLevel - param.equalizer.bandLevelMin
            }
        }
        bassBoostKnob.progress = toProgress(param.bassBoost.strength)
        virtualizerKnob.progress = toProgress(param.virtualizer.strength)
        balanceSeekBar.progress = toProgress(param.volume.rightGain)
        setControlsEnabled(eqEnable)
        binding = false
    }

    private fun createBandRow(index: Int): View =
        layoutInflater.inflate(R.layout.item_band, bandContainer, false).apply {
            findViewById<MarkSeekBar>(R.id.bandSeekBar).setOnSeekBarChangeListener(SeekBarListener { progress ->
                onBandLevelChanged(index, progress)
            })
        }

    /**
     * A moved band turns a built-in preset into the custom "User" preset, applies that band and
     * stores the preset as the current one.
     */
    private fun onBandLevelChanged(index: Int, progress: Int) {
        val param = currentParam ?: return
        val band = param.equalizer.bands.getOrNull(index) ?: return
        val level = progress + param.equalizer.bandLevelMin
        if (level == band.bandLevel) return
        val newBand = band.deepCopy(bandLevel = level)
        val bands = param.equalizer.bands.toMutableList<EQBandBean>().apply { set(index, newBand) }
        val newParam = param.deepCopy(equalizer = param.equalizer.deepCopy(bands = bands)).apply { toCustom() }
        currentParam = newParam
        viewModel.applyEqualizerBandLevel(newBand)
        viewModel.saveOrUpdateCurrentPreset(newParam)
    }

    private fun setControlsEnabled(enable: Boolean) {
        presetSpinner.isEnabled = enable
        bassBoostKnob.isEnabled = enable
        virtualizerKnob.isEnabled = enable
        for (i in 0 until bandContainer.childCount) {
            bandContainer.getChildAt(i).findViewById<View>(R.id.bandSeekBar).isEnabled = enable
        }
    }

    private fun toProgress(value: Float) = (value * PROGRESS_MAX).roundToInt()

    /** Centre frequencies come in milliHertz. */
    private fun formatFrequency(milliHertz: Int): String {
        val hertz = milliHertz / 1000
        return if (hertz < 1000) "${hertz}Hz" else String.format("%.1fkHz", hertz / 1000f)
    }

    /**
     * A knob applies its new strength through apply and stores the preset as current.
     */
    private inner class KnobListener(private val strengthOf: (EQParam) -> Float,
                                     private val apply: (EQParam, Float) -> EQParam) : ArcSeekBar.OnProgressChangeListener {
        override fun onProgressChanged(view: View, progress: Int) {
            val param = currentParam ?: return
            if (progress != toProgress(strengthOf(param))) {
                apply(param, progress.toFloat() / PROGRESS_MAX).let {
                    currentParam = it
                    viewModel.saveOrUpdateCurrentPreset(it)
                }
            }
        }

        override fun onStartTrackingTouch(view: View) {}

        override fun onStopTrackingTouch(view: View) {}
    }

    private inner class SeekBarListener(private val onChanged: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!binding) onChanged(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
