// Stand-in for the lucky-windmill ad game: no game screen. It reports the show, an ad shown and
// closed only when ads fill (see HadesManager.fill), and the exit.
package com.cootek.tark.windmill

import android.content.Context
import com.cootek.business.bbase

object LuckyWindmill {
    interface Listener {
        fun onShow()
        fun onAdsShow()
        fun onAdsClick()
        fun onAdsClose()
        fun onTryAgain()
        fun onExit()
    }

    fun start(context: Context?, id: Int, listener: Listener) {
        context ?: return
        listener.onShow()
        if (bbase.hades().fill) {
            listener.onAdsShow()
            listener.onAdsClose()
        }
        listener.onExit()
    }
}
