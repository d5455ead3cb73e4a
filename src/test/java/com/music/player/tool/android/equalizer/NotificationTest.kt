/*
 * Checks the ongoing EQ notification shown while the global switch is on, by inflating its
 * RemoteViews and reading the title, strength text and switch image. Taps are simulated by
 * broadcasting the notification's actions straight to NotiReceiver. The test then checks that the
 * live effects, the stored IS_EQ_ENABLE flag and the main screen's switch all follow.
 */
package com.music.player.tool.android.equalizer

import android.app.NotificationManager
import android.content.Intent
import android.media.audiofx.Equalizer
import android.support.v7.widget.SwitchCompat
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.receiver.NotiReceiver
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTestBase() {

    /** The shown EQ notification's views: title, strengths, and the switch's image resource. */
    private fun shown(): Triple<String, String, Int> {
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification is looked up by id 1200.
        val notification = shadowOf(manager).getNotification(1200)
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        // Inflates the content RemoteViews so their text and images can be read like normal views.
        val view = notification.contentView.apply(app, FrameLayout(app))
        val switch = view.findViewById<ImageView>(R.id.eqStateSwitch)
        return Triple(view.findViewById<TextView>(R.id.eqTitle).text.toString(),
            view.findViewById<TextView>(R.id.eqStrength).text.toString(),
            shadowOf(switch.drawable).createdFromResId)
    }

    private fun tap(action: String) {
        // An explicit intent to NotiReceiver carrying the given action.
        app.sendBroadcast(Intent(app, NotiReceiver::class.java).setAction(action))
        settle()
    }

    @Test
    fun switchOnShowsNotificationAndItsSwitchTogglesEq() {
        val main = launchMain().get()
        main.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked = true
        settle()
        // Normal preset with both strengths at zero, formatted to two decimals, and the switch
        // image on.
        assertEquals(Triple("Preset: Normal", "Bass boost 0.00, virtualizer 0.00", R.drawable.ic_switch_on), shown())

        // The same action toggles; this first tap turns EQ off in every place checked below.
        tap(NotiReceiver.ACTION_EQ_GLOBAL_ENABLED)
        assertTrue(liveEffects().isEmpty())
        assertEquals(R.drawable.ic_switch_off, shown().third)
        assertEquals(false, SharePfsHelper.getInstance(app).getBoolean("IS_EQ_ENABLE", true))
        assertEquals(false, main.findViewById<SwitchCompat>(R.id.eqGlobalSwitch).isChecked)

        tap(NotiReceiver.ACTION_EQ_GLOBAL_ENABLED)
        assertEquals(R.drawable.ic_switch_on, shown().third)
        assertTrue(liveEffect<Equalizer>()!!.enabled)
    }

    @Test
    fun tapOnNotificationOpensMainScreen() {
        launchMain()
        tap(NotiReceiver.ACTION_ENTER_MAIN_PAGE)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Only one activity start is expected, carrying FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when starting an activity from a non-activity context.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
