/*
 * Builds, posts and cancels one ongoing notification that shows the active preset's name, its
 * bass-boost and virtualizer strengths, and an on/off switch. It always uses the same id and
 * channel, so each show call replaces the previous notification rather than adding another, and
 * cancel removes it. Taps are sent as broadcasts to NotiReceiver: the switch sends the enable
 * action, and the root layout sends the open-main-page action.
 */
package com.music.player.tool.android.equalizer.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.bean.EQParam
import com.music.player.tool.android.equalizer.receiver.NotiReceiver

object NotiHelper {

    private const val ID_EQ_GLOBAL_CONTROL = 1200
    private const val CHANNEL_EQ_GLOBAL_CONTROL = "CHANNEL_EQ_GLOBAL_CONTROL"

    private fun getNotificationManager(context: Context): NotificationManager? {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    fun showOrUpdateEQGlobalControlNotification(context: Context, enable: Boolean, param: EQParam?) {
        // With no preset, nothing is posted or updated, so an existing notification keeps its old
        // content.
        if (param == null) return
        val remoteViews = RemoteViews(context.packageName, R.layout.noti_eq_global_control).apply {
            val title = context.getString(R.string.noti_msg_eq_name, param.getDisplayName())
            setTextViewText(R.id.eqTitle, title)

            val strength = context.getString(R.string.noti_msg_eq_strength,
                param.bassBoost.strength,
                param.virtualizer.strength)
            setTextViewText(R.id.eqStrength, strength)
            setImageViewResource(R.id.eqStateSwitch,
                if (enable) R.drawable.ic_switch_on else R.drawable.ic_switch_off)

            // One intent serves both PendingIntents; its action differs between the two calls, so
            // they stay distinct and FLAG_UPDATE_CURRENT only refreshes each one.
            Intent(context, NotiReceiver::class.java).apply {
                action = NotiReceiver.ACTION_EQ_GLOBAL_ENABLED
                setOnClickPendingIntent(R.id.eqStateSwitch, PendingIntent.getBroadcast(context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT))

                action = NotiReceiver.ACTION_ENTER_MAIN_PAGE
                setOnClickPendingIntent(com.cootek.business.R.id.root, PendingIntent.getBroadcast(context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT))
            }
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_EQ_GLOBAL_CONTROL)
            .setOngoing(true)
            .setCustomContentView(remoteViews)
            .setSmallIcon(R.drawable.app_noti_small_icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_noti_big_icon))
        // Set only from Android N up; from O on, the channel's low importance governs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
        }
        val notification = builder.build()
        getNotificationManager(context)?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, the channel must exist before notify; creating it again with
                // the same id on each call is allowed.
                createNotificationChannel(
                    NotificationChannel(CHANNEL_EQ_GLOBAL_CONTROL, CHANNEL_EQ_GLOBAL_CONTROL, NotificationManager.IMPORTANCE_LOW)
                )
            }
            notify(ID_EQ_GLOBAL_CONTROL, notification)
        }
    }

    fun cancelEQGlobalControlNotification(context: Context) {
        getNotificationManager(context)?.cancel(ID_EQ_GLOBAL_CONTROL)
    }
}
