package com.evrelia.common.launch

import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.utils.SharePfsHelper

object FirstLaunchHelper {
    private const val KEY_FIRST_LAUNCH = "IS_FIRST_LAUNCH"

    fun isFirstLaunch(): Boolean = SharePfsHelper.getInstance(bbase.app()).getBoolean(KEY_FIRST_LAUNCH, true)

    fun setFirstLaunch(firstLaunch: Boolean) {
        SharePfsHelper.getInstance(bbase.app()).putBoolean(KEY_FIRST_LAUNCH, firstLaunch)
    }
}
