// Stand-in for the business SDK's launch (splash) base activity: an AppCompatActivity that reports
// its launch material once, posted to the main looper so it arrives after onResume. With no ad
// fill the request fails; with the material switched off the minimum wait times out.
package com.cootek.business.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.cootek.business.bbase

open class BBaseLaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler(Looper.getMainLooper()).post {
            when {
                !isEnterMaterialMaterialEnable() -> enterMaterialDisableMinTimeOut()
                bbase.hades().fill -> enterMaterialRequestSuccess()
                else -> enterMaterialRequestFail()
            }
        }
    }

    open fun isEnterMaterialMaterialEnable(): Boolean = false

    open fun enterMaterialRequestSuccess() {}

    open fun enterMaterialRequestFail() {}

    open fun enterMaterialDisableMinTimeOut() {}

    open fun shouldFinish() {}
}
