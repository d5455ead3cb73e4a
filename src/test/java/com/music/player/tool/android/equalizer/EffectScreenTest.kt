/*
 * Drives the main screen's effect controls through Robolectric and checks that each change reaches
 * both the live audio effects and the stored current preset. Most tests start from launchWithEqOn
 * so that live effects exist to be read with liveEffect. Each UI change is followed by settle()
 * before the test queries the data manager through io(...). The cases cover picking a preset,
 * moving a band, the knobs and balance, the view model's calls, touch handling on the slider,
 * headset-driven balance state and saving under a new name.
 */
package com.music.player.tool.android.equalizer

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.SwitchCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.bean.deepCopy
import com.music.player.tool.android.equalizer.data.db.EQDbDataManagerImpl
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.viewmodel.EQViewModel
import com.music.player.tool.android.equalizer.widget.ArcSeekBar
import com.music.player.tool.android.equalizer.widget.EQSpinner
import com.music.player.tool.android.equalizer.widget.MarkSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class EffectScreenTest : AppTestBase() {

    /**
     * A getter, so the manager is looked up from the current app on each use rather than captured
     * when the test object is built.
     */
    private val dataManager get() = EQDbDataManagerImpl.getInstance(app)

    /**
     * Reads the current preset through io; the !! makes a test fail at once if no preset is
     * current.
     */
    private fun current(): EQParam = io { dataManager.getCurrentPreset()!! }

    /**
     * Launches the main screen and turns the global EQ switch on before returning, so the effects
     * exist when a test reads them.
     */
    private fun launchWithEqOn(): MainActivity = launchMain().get().also {
        it.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked = true
        settle()
    }

    @Test
    fun pickingPresetMakesItCurrentAndAppliesIt() {
        val main = launchWithEqOn()
        val spinner = main.findViewById<EQSpinner>(R.id.presetSpinner)
        spinner.performClick()
        // The popup is a private field named popupWindow reached by reflection, so renaming that
        // field breaks this test at run time, not at compile time.
        val popup = EQSpinner::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(spinner) as ListPopupWindow
        // The dropdown follows the spinner's new size from the measure that sets it.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(spinner.width + 40, View.MeasureSpec.EXACTLY), 0)
        assertEquals(spinner.width + 40, popup.width)
        // Collects every preset the dropdown adapter offers, in list order.
        val items = popup.listView!!.adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it) as EQParam } }
        assertEquals(9, items.size)
        // Stored names are keys like heavy_metal; getDisplayName turns this one into the label
        // Heavy metal.
        assertEquals("Heavy metal", items.single { it.name == "heavy_metal" }.getDisplayName())
        // Clicking by the index of hip_hop keeps the test independent of list order.
        popup.performItemClick(items.indexOfFirst { it.name == "hip_hop" })
        settle()
        assertEquals("hip_hop", current().name)
        assertEquals("Hip hop", spinner.getSelectedItemText().toString())
        // Bass boost at 600 shows the chosen preset was applied to the live effect, not only
        // recorded.
        assertEquals(600, liveEffect<BassBoost>()!!.roundedStrength.toInt())
    }

    @Test
    fun movingBandMakesUserPresetCurrent() {
        val main = launchWithEqOn()
        val bands = main.findViewById<ViewGroup>(R.id.bandContainer)
        assertEquals(5, bands.childCount)
        // Moving the first band makes a custom User preset; the test expects progress 2500 to be
        // stored as level 1000, while the other bands keep normal's values 0, 0, 0 and 300.
        bands.getChildAt(0).findViewById<MarkSeekBar>(R.id.bandSeekBar).progress = 2500
        settle()
        val user = current()
        assertTrue(user.isCustom)
        assertEquals("User", user.name)
        assertEquals(listOf(1000, 0, 0, 0, 300), user.equalizer.bands.map { it.bandLevel })
        // The built-in normal preset keeps its name, so the edit went into a separate User row.
        assertEquals("normal", io { dataManager.queryPreset("normal", false)!! }.name)
        assertEquals("User", main.findViewById<EQSpinner>(R.id.presetSpinner).getSelectedItemText().toString())
        assertEquals(300, liveEffect<Equalizer>()!!.getBandLevel(4).toInt())
    }

    @Test
    fun knobsAndBalanceApplyAndAreStored() {
        val main = launchWithEqOn()
        val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        main.findViewById<ArcSeekBar>(R.id.bassBoostKnob).apply { progress = 80 }.draw(canvas)
        settle()
        main.findViewById<ArcSeekBar>(R.id.virtualizerKnob).apply { progress = 40 }.draw(canvas)
        settle()
        main.findViewById<MarkSeekBar>(R.id.balanceSeekBar).progress = 70
        settle()
        // Knob progress 80 gives bass boost 800 live and 0.8 stored, and 40 gives 400 and 0.4;
        // balance progress 70 is stored as right gain 0.7.
        assertEquals(800, liveEffect<BassBoost>()!!.roundedStrength.toInt())
        assertEquals(400, liveEffect<Virtualizer>()!!.roundedStrength.toInt())
        val stored = current()
        // Knob and balance changes are stored in normal itself, unlike a band move, which creates
        // the User preset.
        assertEquals("normal", stored.name)
        assertEquals(0.8f, stored.bassBoost.strength)
        assertEquals(0.4f, stored.virtualizer.strength)
        assertEquals(0.7f, stored.volume.rightGain)
    }

    @Test
    fun viewModelSavesAndAppliesAsItsCallsSay() {
        val main = launchWithEqOn()
        // Gets the activity's view model through the injector's factory.
        val viewModel = ViewModelProviders.of(main, InjectorUtils.provideEQViewModelFactory(main)).get(EQViewModel::class.java)
        val hipHop = io { dataManager.queryPreset("hip_hop", false)!! }
        // applyPresetEffect changes the live effects only: bass boost becomes 600 while normal
        // stays the current preset.
        viewModel.applyPresetEffect(hipHop)
        settle()
        assertEquals(600, liveEffect<BassBoost>()!!.roundedStrength.toInt())
        assertEquals("normal", current().name)
        // saveOrUpdateCurrentPreset is the call that changes the current preset, here to a custom
        // copy named Mine.
        viewModel.saveOrUpdateCurrentPreset(hipHop.deepCopy(name = "Mine", isCustom = true))
        settle()
        assertEquals("Mine", current().name)
    }

    @Test
    fun knobTakesLayoutProgressAndSliderTakesThumbPresses() {
        val main = launchMain().get()
        // The attribute set carries progress 40 as a layout would, and the knob must read it in
        // its constructor.
        val knob = ArcSeekBar(main, Robolectric.buildAttributeSet().addAttribute(R.attr.progress, "40").build())
        assertEquals(40, knob.progress)

        val slider = MarkSeekBar(main).apply {
            disableTrackClick = true
            setPadding(100, 10, 100, 10)
            progress = 50
            // With a 400 px width and 100 px padding on each side, the track runs from 100 to 300,
            // so progress 50 puts the thumb at 200, and 120 lies on the track but away from the
            // thumb.
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(76, View.MeasureSpec.EXACTLY))
            layout(0, 0, 400, 76)
        }
        // Sends a single ACTION_DOWN at the vertical centre, 38 of 76, and returns whether the
        // slider consumed it.
        fun press(x: Float) = slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 38f, 0))
        // At progress 50 the thumb sits mid-view; a press on the track away from it is ignored.
        assertTrue(press(200f))
        assertFalse(press(120f))
    }

    @Test
    fun balanceStaysOffWhileVolumeEffectIsUnsupported() {
        val main = launchWithEqOn()
        // A wired headset is plugged and announced first, so the check covers the screen after a
        // headset event as well as its first state.
        app.getSystemService(AudioManager::class.java).isWiredHeadsetOn = true
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        settle()
        // SDK 35 is past the API 27 limit of VolumeAudioEffect, so the code reports no volume effect.
        assertFalse(main.findViewById<MarkSeekBar>(R.id.balanceSeekBar).isEnabled)
    }

    @Test
    fun saveAsTakesNewNamesAndRefusesTakenOnes() {
        val main = launchWithEqOn()
        val name = main.findViewById<EditText>(R.id.presetNameInput)
        name.setText("Mine")
        // The first save under a new name adds a custom row and makes it current.
        main.view(R.id.saveAsBtn).performClick()
        settle()
        assertEquals("Mine", current().name)
        assertTrue(io { dataManager.getAllPresets() }.any { it.name == "Mine" && it.isCustom })

        // Saving the same name again must be refused with a toast.
        name.setText("Mine")
        main.view(R.id.saveAsBtn).performClick()
        settle()
        assertEquals(app.getString(R.string.save_preset_name_taken), ShadowToast.getTextOfLatestToast())
        // Nine built-in presets plus Mine make 10; the refused save added no row.
        assertEquals(10, io { dataManager.getAllPresets() }.size)
    }
}
