// Stand-in for the business SDK's ad manager: not an ad network. Loading is always allowed, and no
// ad fills unless a test sets fill: then requests are cached, the banner shows, the popup shows and
// the reward video rewards.
package com.cootek.business.func.hades

import android.app.Activity
import android.widget.TextView
import com.cootek.business.bbase
import com.mobutils.android.mediation.api.IEmbeddedMaterial
import com.mobutils.android.mediation.api.IIncentiveMaterial
import com.mobutils.android.mediation.api.IIncentiveMaterialListener
import com.mobutils.android.mediation.api.IPopupMaterial
import com.mobutils.android.mediation.api.OnMaterialClickListener
import com.mobutils.android.mediation.api.OnMaterialCloseListener
import com.mobutils.android.mediation.compat.MaterialViewCompat

class HadesManager {
    var fill = false
    private val cached = HashSet<Int>()

    interface OnCheckCanLoadCallBack {
        fun OnSuccess()
        fun OnError()
        fun OnTokenFail()
    }

    interface OnEmbeddedMaterialFetchCallback {
        fun onSuccess(material: IEmbeddedMaterial?)
        fun onFailed()
    }

    interface OnIncentiveMaterialFetchCallback {
        fun onSuccess(material: IIncentiveMaterial)
        fun onFailed()
    }

    fun checkCanLoad(callBack: OnCheckCanLoadCallBack) = callBack.OnSuccess()

    fun requestMaterialBySourceName(id: Int) {
        if (fill) cached.add(id)
    }

    fun hasCache(id: Int) = id in cached

    fun finishRequest(id: Int) {
        cached.remove(id)
    }

    fun showEmbeddedUseTemplate(id: Int, view: MaterialViewCompat?, template: ITemplate,
                                clickListener: OnMaterialClickListener, callback: OnEmbeddedMaterialFetchCallback) {
        if (!fill || view == null) return callback.onFailed()
        view.removeAllViews()
        view.addView(TextView(view.context).apply {
            text = "Ad $id"
            setOnClickListener { clickListener.onMaterialClick() }
        })
        callback.onSuccess(Material())
    }

    fun showIncentive(activity: Activity?, id: Int, listener: IIncentiveMaterialListener,
                      callback: OnIncentiveMaterialFetchCallback) {
        if (!fill || activity == null) return callback.onFailed()
        callback.onSuccess(Material())
        listener.onRewarded(1f, id.toString())
        listener.onDismissed()
    }

    fun fetchPopupMaterial(id: Int): IPopupMaterial? = if (cached.remove(id)) Material() else null

    private class Material : IEmbeddedMaterial, IIncentiveMaterial, IPopupMaterial {
        private var closeListener: OnMaterialCloseListener? = null

        override fun isExpired() = false

        override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {}

        override fun setOnMaterialCloseListener(listener: OnMaterialCloseListener) {
            closeListener = listener
        }

        override fun showAsPopup() {
            bbase.log("hades", "popup shown")
            closeListener?.onMaterialClose()
        }
    }
}
