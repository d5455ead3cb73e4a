// Stand-in for the business SDK's entry point (ads, analytics, rating, consent settings): not the
// real SDK. Logs go to android.util.Log; the Application is the one the app's start hands in.
package com.cootek.business

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.util.Log
import com.cootek.business.func.hades.HadesManager

object bbase {
    private const val TAG = "bbase"
    private lateinit var application: Application
    private val hadesManager = HadesManager()
    private val account = Account(Material(MaterialId(100), listOf(MaterialId(101), MaterialId(102), MaterialId(103))))

    fun init(app: Application) {
        application = app
    }

    fun app(): Application = application

    fun log(tag: String?, msg: String) {
        Log.d(tag, msg)
    }

    fun loge(tag: String?, msg: String) {
        Log.e(tag, msg)
    }

    fun loge(msg: String) {
        Log.e(TAG, msg)
    }

    fun account() = account

    fun usage() = Usage

    fun hades() = hadesManager

    fun rate() = Rate

    fun gdprV2() = GdprV2

    /** Ad placements: luckwind for the windmill, others[0] close-drawer popup, [1] banner, [2] reward video. */
    class Account(val material: Material)

    class Material(val luckwind: MaterialId, val others: List<MaterialId>)

    class MaterialId(val davinciId: Int)

    /** Analytics: every event is logged. */
    object Usage {
        fun record(event: String, value: String? = null) = Log.i("usage", if (value == null) event else "$event=$value")
        fun recordADFeaturePv(id: Int) = record("AD_FEATURE_PV", id.toString())
        fun recordADShouldShow(id: Int) = record("AD_SHOULD_SHOW", id.toString())
        fun recordADShown(id: Int) = record("AD_SHOWN", id.toString())
        fun recordADClick(id: Int) = record("AD_CLICK", id.toString())
        fun recordADClose(id: Int) = record("AD_CLOSE", id.toString())
    }

    /** Rating prompt: a plain dialog titled with shortTitle that names the feedback address. */
    object Rate {
        var shortTitle: String? = null

        fun showRateDialog(activity: Activity, email: String) {
            AlertDialog.Builder(activity).setTitle(shortTitle).setMessage(email)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }

    /** Consent settings page: a plain dialog in place of the SDK's own screen. */
    object GdprV2 {
        fun startToSettingPage(activity: Activity) {
            AlertDialog.Builder(activity).setTitle("Privacy settings")
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
