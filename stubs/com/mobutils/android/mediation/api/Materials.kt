// Stand-in for the ad mediation SDK's material interfaces: the members the app calls, no ads.
package com.mobutils.android.mediation.api

interface IMaterial {
    fun isExpired(): Boolean
}

interface IEmbeddedMaterial : IMaterial

interface IIncentiveMaterial : IMaterial

interface IPopupMaterial : IMaterial {
    fun setOnMaterialClickListener(listener: OnMaterialClickListener)
    fun setOnMaterialCloseListener(listener: OnMaterialCloseListener)
    fun showAsPopup()
}

interface IIncentiveMaterialListener {
    fun onDismissed()
    fun onRewarded(reward: Float, s: String)
}

interface OnMaterialClickListener {
    fun onMaterialClick()
}

interface OnMaterialCloseListener {
    fun onMaterialClose()
}
