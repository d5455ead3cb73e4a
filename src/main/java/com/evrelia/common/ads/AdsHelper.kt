/*
 * Shows several kinds of ads through the bbase SDK: the lucky-wind feature, banners inside a
 * MaterialViewCompat, rewarded videos and popups. Every show path first asks
 * bbase.hades().checkCanLoad and does its work in that callback, recording usage events as it
 * goes. Two SparseArrays keyed by ad index carry state across calls: one flags requests still in
 * flight and one keeps the last banner material. The close-drawer popup is limited by a daily
 * count and a one-hour gap kept in SharePfsHelper, and the removed-ads flag set by removeAds turns
 * off banners and that popup.
 */
package com.evrelia.common.ads

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.SparseArray
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import com.cootek.business.bbase
import com.cootek.business.func.hades.HadesManager
import com.cootek.business.func.hades.ITemplate
import com.cootek.tark.windmill.LuckyWindmill
import com.mobutils.android.mediation.api.IEmbeddedMaterial
import com.mobutils.android.mediation.api.IIncentiveMaterial
import com.mobutils.android.mediation.api.IIncentiveMaterialListener
import com.mobutils.android.mediation.api.IMaterial
import com.mobutils.android.mediation.api.OnMaterialClickListener
import com.mobutils.android.mediation.api.OnMaterialCloseListener
import com.mobutils.android.mediation.compat.MaterialViewCompat
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.utils.LazyRef
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import com.evrelia.common.utils.isDestroying
import kotlin.math.abs

object AdsHelper {

    private val TAG = AdsHelper::class.java.simpleName

    /**
     * Holds true for an index while its banner or reward request is pending. Entries are removed
     * rather than set to false, so an idle index reads as null. Banner and reward calls that use
     * the same index share this flag.
     */
    private val adsIndexRequestMap = SparseArray<Boolean>()

    /**
     * Last banner material delivered per index. showBannerAds reuses it while it is not expired,
     * and a banner click removes it so the next call fetches again.
     */
    private val adsIndexCacheMap = SparseArray<IMaterial>()

    /**
     * Records a feature page view, then waits for the load check before starting LuckyWindmill.
     * The listener turns each windmill event into a usage record or a log line.
     */
    fun toggleLuckyWindAds(context: Context) {
        // The callback reads ctx through LazyRef and does not start the windmill when it yields
        // null.
        val ctx by LazyRef<Context> { context }
        val davinciId = bbase.account().material.luckwind.davinciId
        bbase.usage().recordADFeaturePv(davinciId)
        bbase.hades().checkCanLoad(object : HadesManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() {
                if (ctx != null) {
                    bbase.usage().recordADShouldShow(davinciId)
                    LuckyWindmill.start(
                        ctx,
                        bbase.account().material.luckwind.davinciId,
                        object : LuckyWindmill.Listener {
                            override fun onShow() {
                                bbase.log(TAG, "toggleLuckyWindAds[$davinciId].onShow")
                            }

                            override fun onAdsShow() {
                                bbase.usage().recordADShown(davinciId)
                            }

                            override fun onAdsClick() {
                                bbase.usage().recordADClick(davinciId)
                            }

                            override fun onAdsClose() {
                                bbase.usage().recordADClose(davinciId)
                                bbase.usage().record("LUCKY_WIND_GIFT_ADS_CLOSE")
                            }

                            override fun onTryAgain() {
                                bbase.loge(TAG, "toggleLuckyWindAds[$davinciId].onTryAgain")
                            }

                            override fun onExit() {
                                bbase.log(TAG, "toggleLuckyWindAds[$davinciId].onExit")
                            }
                        })
                }
            }

            override fun OnError() {
                bbase.log(TAG, "toggleLuckyWindAds[$davinciId].OnError")
            }

            override fun OnTokenFail() {
                bbase.loge(TAG, "toggleLuckyWindAds[$davinciId].OnTokenFail")
            }
        })
        // Recorded as soon as checkCanLoad returns, so it counts each call whether or not the
        // check later succeeds.
        bbase.usage().record("LUCKY_WIND_GIFT_ADS_CLICK")
    }

    /**
     * Early exits run in this order: ads removed hides the view, a request already pending for the
     * index does nothing, and a cached material that has not expired makes the view visible. Only
     * after these does it fetch. A null materialViewCompat makes the whole call do nothing.
     */
    fun showBannerAds(adsIndex: Int, materialViewCompat: MaterialViewCompat?, template: ITemplate) {
        materialViewCompat?.run {
            val application = bbase.app()
            if (isSomeAdsRemoved(application)) {
                visibility = View.GONE
                return
            }
            // SparseArray returns null for a missing key, so comparing with true treats an index
            // that was never requested, or has been cleared, as not pending.
            if (adsIndexRequestMap[adsIndex] == true) {
                return
            }
            val material = adsIndexCacheMap[adsIndex]
            if (material != null && !material.isExpired()) {
                visibility = View.VISIBLE
                return
            }
            // The flag is set before the async check. onSuccess, onFailed, OnError, OnTokenFail and
            // a check that finds the view released each clear it, and until one of them runs, later
            // calls for this index return early at the check above.
            adsIndexRequestMap.put(adsIndex, true)
            val view by LazyRef<MaterialViewCompat> { materialViewCompat }
            // The view stays hidden while the fetch runs. onSuccess shows it again, and onFailed
            // leaves it hidden.
            view?.isVisible = false
            // adsIndex must be a valid position in others, or this lookup fails before any flag is
            // cleared. The flag was already set above, so the index would then stay marked as
            // pending.
            val davinciId = bbase.account().material.others[adsIndex].davinciId
            bbase.usage().recordADFeaturePv(davinciId)
            bbase.hades().checkCanLoad(object : HadesManager.OnCheckCanLoadCallBack {
                override fun OnSuccess() {
                    if (view != null) {
                        bbase.hades().showEmbeddedUseTemplate(
                            davinciId,
                            view,
                            template,
                            object : OnMaterialClickListener {
                                override fun onMaterialClick() {
                                    bbase.usage().recordADClick(davinciId)
                                    // Dropping the cache stops the delayed call from taking the
                                    // cached-material early return, so it fetches a new banner. It
                                    // still returns early if the pending flag for this index is
                                    // set when it runs.
                                    adsIndexCacheMap.remove(adsIndex)
                                    //延时加载新的广告
                                    view?.postDelayed({
                                        if (view != null) {
                                            showBannerAds(adsIndex, view, template)
                                        }
                                    }, 1000)
                                }
                            },
                            object : HadesManager.OnEmbeddedMaterialFetchCallback {
                                override fun onSuccess(material: IEmbeddedMaterial?) {
                                    bbase.log(TAG, "showBannerAds[$davinciId].onSuccess")
                                    view?.isVisible = true
                                    adsIndexRequestMap.remove(adsIndex)
                                    // material is nullable. When null is stored, get returns null,
                                    // so the next call fetches again instead of reusing it.
                                    adsIndexCacheMap.put(adsIndex, material)
                                }

                                override fun onFailed() {
                                    bbase.loge(TAG, "showBannerAds[$davinciId].onFailed")
                                    // Failure clears only the pending flag. The view stays hidden
                                    // and any earlier cached material is left as it was.
                                    adsIndexRequestMap.remove(adsIndex)
                                }

                            })
                    } else {
                        // The view reference was gone by the time the check succeeded, so the flag
                        // is cleared without fetching.
                        adsIndexRequestMap.remove(adsIndex)
                    }
                }

                override fun OnError() {
                    bbase.loge(TAG, "showBannerAds[$davinciId].OnError")
                    adsIndexRequestMap.remove(adsIndex)
                }

                override fun OnTokenFail() {
                    bbase.loge(TAG, "showBannerAds[$davinciId].OnTokenFail")
                    adsIndexRequestMap.remove(adsIndex)
                }
            })
        }
    }

    /**
     * onStartLoading runs just before showIncentive. onEndLoading runs only from the fetch result
     * callbacks, so OnError, OnTokenFail and a missing activity never call either hook.
     */
    fun showRewardAds(
        activity: FragmentActivity,
        adsIndex: Int,
        onStartLoading: (() -> Unit)? = null,
        onEndLoading: (() -> Unit)? = null
    ) {
        val act by LazyRef<FragmentActivity> { activity }
        // This sets the flag without reading it first, so repeated calls each start a request.
        // While the flag is set, a showBannerAds call with the same index returns early.
        adsIndexRequestMap.put(adsIndex, true)
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        bbase.usage().recordADFeaturePv(davinciId)
        bbase.hades().checkCanLoad(object : HadesManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() {
                if (act != null) {
                    onStartLoading?.invoke()
                    bbase.hades().showIncentive(act, davinciId,
                        object : IIncentiveMaterialListener {
                            override fun onDismissed() {
                            }

                            // The reward credits coins through SharePfsHelper and shows a toast.
                            // The literal 10 is passed only as the string's format argument.
                            override fun onRewarded(reward: Float, s: String) {
                                // When the activity reference yields null, no coins are credited
                                // and no toast is shown, but the log line below still runs.
                                act?.run {
                                    SharePfsHelper.getInstance(this)
                                        .earnCoinsByWatchOneShotVideoAds()
                                    Toast.makeText(
                                        applicationContext,
                                        getString(
                                            R.string.watch_video_ads_got_reward,
                                            10
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                bbase.log(TAG, "showRewardAds[$davinciId].onRewarded")
                            }

                        },
                        object : HadesManager.OnIncentiveMaterialFetchCallback {
                            override fun onSuccess(material: IIncentiveMaterial) {
                                finishLoading()
                                bbase.log(TAG, "showRewardAds[$davinciId].onSuccess")
                            }

                            override fun onFailed() {
                                finishLoading()
                                bbase.loge(TAG, "showRewardAds[$davinciId].onFailed")
                            }

                            // Shared by success and failure. The flag is cleared first, so it is
                            // released even when onEndLoading is skipped because
                            // act.isDestroying() is true.
                            private fun finishLoading() {
                                adsIndexRequestMap.remove(adsIndex)
                                if (!act.isDestroying()) {
                                    onEndLoading?.invoke()
                                }
                            }
                        })
                } else {
                    adsIndexRequestMap.remove(adsIndex)
                }
            }

            override fun OnError() {
                bbase.loge(TAG, "showRewardAds[$davinciId].OnError")
                adsIndexRequestMap.remove(adsIndex)
            }

            override fun OnTokenFail() {
                bbase.loge(TAG, "showRewardAds[$davinciId].OnTokenFail")
                adsIndexRequestMap.remove(adsIndex)
            }
        })
    }

    /**
     * Always issues a request for the index's source name, even when a cached material already
     * exists.
     */
    fun requestAds(adsIndex: Int) {
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        bbase.hades().requestMaterialBySourceName(davinciId)
        bbase.log(TAG, "requestAds[$davinciId]")
    }

    /**
     * Requests only when hades reports no cache for the source, so repeated calls do not stack
     * requests while one is already cached.
     */
    fun tryRequestAds(adsIndex: Int) {
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        if (!bbase.hades().hasCache(davinciId)) {
            bbase.hades().requestMaterialBySourceName(davinciId)
        }
    }

    fun hasAdsCache(adsIndex: Int): Boolean {
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        return bbase.hades().hasCache(davinciId)
    }

    fun finishRequestAds(adsIndex: Int) {
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        bbase.hades().finishRequest(davinciId)
    }

    /**
     * onResult gets true only when the check succeeds, hades has a cache, and fetchPopupMaterial
     * returns non-null. Every other path, including OnError and OnTokenFail, gets false, once per
     * callback.
     */
    fun showPopupAds(adsIndex: Int, onResult: ((Boolean) -> Unit)? = null) {
        val davinciId = bbase.account().material.others[adsIndex].davinciId
        bbase.usage().recordADFeaturePv(davinciId)
        bbase.hades().checkCanLoad(object : HadesManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() {
                bbase.usage().recordADShouldShow(davinciId)
                if (bbase.hades().hasCache(davinciId)) {
                    val material = bbase.hades().fetchPopupMaterial(davinciId)
                    if (material != null) {
                        // The click and close listeners are attached before showAsPopup, so events
                        // that happen while the popup is open are recorded.
                        material.setOnMaterialClickListener(object : OnMaterialClickListener {
                            override fun onMaterialClick() {
                                bbase.usage().recordADClick(davinciId)
                            }
                        })
                        material.setOnMaterialCloseListener(object : OnMaterialCloseListener {
                            override fun onMaterialClose() {
                                bbase.usage().recordADClose(davinciId)
                            }
                        })
                        material.showAsPopup()
                        bbase.usage().recordADShown(davinciId)
                        onResult?.invoke(true)
                        bbase.log(TAG, "showPopupAds[$davinciId].OnSuccess")
                    } else {
                        onResult?.invoke(false)
                        bbase.log(TAG, "showPopupAds[$davinciId].ads is null")
                    }
                } else {
                    onResult?.invoke(false)
                    bbase.log(TAG, "showPopupAds[$davinciId].no cache")
                }
            }

            override fun OnError() {
                bbase.loge(TAG, "showPopupAds[$davinciId].OnError")
                onResult?.invoke(false)
            }

            override fun OnTokenFail() {
                bbase.loge(TAG, "showPopupAds[$davinciId].OnTokenFail")
                onResult?.invoke(false)
            }

        })
    }

    fun showCloseDrawerPopupAds() {
        if (checkEnableCloseDrawerPopupAds()) {
            // Only a popup that was actually shown stamps the time and raises the daily count.
            // These two values feed the limits in checkEnableCloseDrawerPopupAds.
            showPopupAds(0) { result ->
                if (result) {
                    val app = bbase.app()
                    SharePfsHelper.getInstance(app).run {
                        updateCloseDrawerAdsRequestTimestamp()//最近一次点击的时间
                        toggleTodayCloseDrawerAdsRequestCount()//当日有效点击次数
                    }
                }
            }
        }
    }

    /**
     * Allows the popup only while fewer than 3 counted shows have happened today and either no
     * timestamp exists (-1) or at least 3,600,000 ms have passed. Example: count 2 with a stamp 30
     * minutes ago gives a gap of 1,800,000, which is false. Two hours ago gives 7,200,000, which
     * is true. Count 3 is always false. abs means a stamp in the future, for example after the
     * clock moves back, also needs a full hour of distance.
     */
    private fun checkEnableCloseDrawerPopupAds(): Boolean {
        val app = bbase.app()
        return if (isSomeAdsRemoved(app)) {
            false
        } else {
            SharePfsHelper.getInstance(app).run {
                if (getTodayCloseDrawerAdsRequestCount() >= 3) {
                    false//每日最多有效请求次数
                } else if (getCloseDrawerAdsRequestTimestamp() == -1L || (abs(getCloseDrawerAdsRequestTimestamp() - System.currentTimeMillis()) >= 3600000L)) {
                    true//两次请求有效间隔最近时间
                } else {
                    false
                }
            }
        }
    }

    /**
     * Uses the same limit as showing, so preloading happens only when the popup could be shown. It
     * calls finishRequestAds before requestAds for the same index 0 that showCloseDrawerPopupAds
     * uses.
     */
    fun requestCloseDrawerPopupAds() {
        if (checkEnableCloseDrawerPopupAds()) {
            finishRequestAds(0)
            requestAds(0)
        }
    }

    /**
     * Returns true at 50 coins or more, so a balance of exactly 50 qualifies.
     */
    fun checkSupportRemoveAds(context: Context): Boolean {
        return SharePfsHelper.getInstance(context)
            .getAccountCoins() >= 50
    }

    /**
     * Does not call checkSupportRemoveAds itself. It spends the coins and then sets the flag that
     * showBannerAds and checkEnableCloseDrawerPopupAds read through isSomeAdsRemoved.
     */
    fun removeAds(context: Context) {
        SharePfsHelper.getInstance(context).run {
            spentCoinsToRemoveAds()
            setSomeAdsRemoved(true)
        }
    }

    fun isSomeAdsRemoved(context: Context): Boolean {
        return SharePfsHelper.getInstance(context).isSomeAdsRemoved()
    }

}
