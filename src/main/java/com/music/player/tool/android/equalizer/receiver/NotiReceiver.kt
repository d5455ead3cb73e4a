package com.music.player.tool.android.equalizer.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrelia.common.utils.StatusBarUtil
import com.music.player.tool.android.equalizer.activity.MainActivity
import com.music.player.tool.android.equalizer.data.EqParamCache
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.utils.NotiHelper

/**
 * Handles the buttons of the EQ notification (NotiHelper): its switch toggles EQ, its body opens
 * the main screen.
 */
class NotiReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_EQ_GLOBAL_ENABLED = "com.music.player.tool.android.equalizer.ACTION_EQ_GLOBAL_ENABLED"
        const val ACTION_ENTER_MAIN_PAGE = "com.music.player.tool.android.equalizer.ACTION_ENTER_MAIN_PAGE"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            ACTION_EQ_GLOBAL_ENABLED -> {
                val repository = InjectorUtils.getEQRepository(context)
                // The live state is set at once, while the stored flag is written in the background.
                val enable = !(repository.toggleEQEnable.value ?: repository.isEQEnable())
                val param = EqParamCache.INSTANCE.cache
                repository.setEQEnableAndEffectApply(enable, param)
                NotiHelper.showOrUpdateEQGlobalControlNotification(context, enable, param)
            }
            ACTION_ENTER_MAIN_PAGE -> {
                StatusBarUtil.collapse(context)
                MainActivity.start(context)
            }
        }
    }
}
