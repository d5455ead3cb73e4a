package com.evrelia.common.navigation

import android.app.Activity
import android.content.Intent
import com.music.player.tool.android.equalizer.activity.MainActivity

object Navigator {

    @JvmStatic
    fun openMain(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
    }
}
