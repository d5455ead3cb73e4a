package com.music.player.tool.android.equalizer

import android.app.Application
import com.cootek.business.bbase
import com.music.player.tool.android.equalizer.receiver.HeadphoneReceiver

class EqualizerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        bbase.init(this)
        HeadphoneReceiver.instance.init(this)
    }
}
