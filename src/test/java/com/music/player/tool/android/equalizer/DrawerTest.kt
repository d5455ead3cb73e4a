package com.music.player.tool.android.equalizer

import android.content.Intent
import android.media.AudioManager
import android.os.Vibrator
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.os.Looper
import android.widget.TextView
import com.cootek.business.bbase
import com.evrelia.common.ads.AdsHelper
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.fragment.WatchVideoAdsDialogFragment
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DrawerTest : AppTestBase() {

    private val prefs get() = SharePfsHelper.getInstance(app)

    private fun MainActivity.clickItem(id: Int) {
        view(id).findViewById<View>(R.id.root).performClick()
        settle()
    }

    private fun MainActivity.removeAdsDialog(): View {
        clickItem(R.id.removeAdsBtn)
        return supportFragmentManager.findFragmentByTag(WatchVideoAdsDialogFragment.TAG)!!.view!!
    }

    @Test
    fun vibrationSwitchIsStoredAndClicksVibrateOnlyWhileOn() {
        val main = launchMain().get()
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        val navigation = { (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick() }
        navigation()
        assertTrue(vibrator.isVibrating)

        main.clickItem(R.id.vibrationBtn)
        assertFalse(prefs.isEnableVibrate())
        app.getSystemService(Vibrator::class.java).cancel()
        navigation()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun fiveTapsOnDebugButtonToggleDebugMode() {
        val controller = launchMain()
        repeat(5) { controller.get().view(R.id.debugBtn).performClick() }
        settle()
        assertTrue(prefs.getBoolean("debug_mode", false))
        assertEquals("DEBUG(click 5 times)", controller.get().findViewById<TextView>(R.id.debugBtn).text.toString())
    }

    @Test
    fun openMusicStartsPlayerAndTurnsEqOnAndHidesWhilePlaying() {
        val controller = launchMain()
        val main = controller.get()
        main.view(R.id.openMusicAppBtn).performClick()
        settle()
        val player = shadowOf(main).nextStartedActivity
        assertTrue(player.selector!!.hasCategory(Intent.CATEGORY_APP_MUSIC))
        assertTrue(main.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked)
        assertTrue(prefs.getBoolean("IS_EQ_ENABLE", false))

        shadowOf(app.getSystemService(AudioManager::class.java)).setIsMusicActive(true)
        controller.pause().resume()
        assertEquals(View.GONE, main.view(R.id.openMusicAppBtn).visibility)
    }

    @Test
    fun removeAdsNeedsFiftyCoinsThenHidesBannerAndItem() {
        val main = launchMain().get()
        var dialog = main.removeAdsDialog()
        assertEquals("You have 5 coins", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertFalse(dialog.findViewById<View>(R.id.removeAdsBtn).isEnabled)
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        settle()

        prefs.putInt("ACCOUNT_COINS", 50)
        dialog = main.removeAdsDialog()
        dialog.findViewById<View>(R.id.removeAdsBtn).apply { assertTrue(isEnabled) }.performClick()
        settle()
        assertEquals(0, prefs.getAccountCoins())
        assertEquals(View.GONE, main.view(R.id.ad_view).visibility)
        assertEquals(View.GONE, main.view(R.id.removeAdsBtn).visibility)
    }

    @Test
    fun withAdFillBannerShowsAndRewardVideoGivesTenCoins() {
        bbase.hades().fill = true
        val main = launchMain().get()
        assertEquals(View.VISIBLE, main.view(R.id.ad_view).visibility)
        main.removeAdsDialog().findViewById<View>(R.id.watchAdsBtn).performClick()
        settle()
        assertEquals(15, prefs.getAccountCoins())
        assertEquals("You got 10 coins", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateFeedbackAndPrivacyRunThroughTheirStandIns() {
        val main = launchMain().get()
        main.clickItem(R.id.rateBtn)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        main.clickItem(R.id.feedbackBtn)
        val chooser = shadowOf(main).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@mail.example", mail.dataString)
        main.clickItem(R.id.policyBtn)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backClosesOpenDrawerFirst() {
        val main = launchMain().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // The closing slide advances frame by frame, as drawing the window would make it.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** The ad limits read the clock in app code: instrumented, it follows Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = ["com.evrelia.common.ads", "com.music.player.tool.android.equalizer.utils"])
    fun closeDrawerPopupsAtMostThreeADayAnHourApartAndNoneWithAdsRemoved() {
        bbase.hades().fill = true
        val drawer = launchMain().get().findViewById<DrawerLayout>(R.id.drawerLayout)
        val openAndClose = {
            drawer.openDrawer(GravityCompat.START, false)
            settle()
            drawer.closeDrawer(GravityCompat.START, false)
            settle()
            prefs.getTodayCloseDrawerAdsRequestCount()
        }
        assertEquals(1, openAndClose())
        assertEquals(1, openAndClose())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))
        assertEquals(2, openAndClose())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))
        assertEquals(3, openAndClose())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))
        assertEquals(3, openAndClose())
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        AdsHelper.removeAds(app)
        assertEquals(0, openAndClose())
    }
}
