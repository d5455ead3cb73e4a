package com.evrelia.common

import com.cootek.business.bbase

object AnalyticsEvents {

    @JvmStatic
    fun recordEvent(event: String) {
        bbase.usage().record(event)
    }

    @JvmStatic
    fun recordEventWithValue(event: String, value: String) {
        bbase.usage().record(event, value)
    }
}
