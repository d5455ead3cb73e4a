// Stand-in for the business SDK's main-screen base activity: an AppCompatActivity with the
// enter/exit ad switches that the app overrides; this stand-in shows no enter or exit ads.
package com.cootek.business.base

import android.support.v7.app.AppCompatActivity

open class BBaseMainBaseActivity : AppCompatActivity() {
    open fun isEnterMaterialEnable(): Boolean = false

    open fun isExitMaterialEnable(): Boolean = false

    open fun exitMaterialDelayLoadtime(): Int = 0
}
