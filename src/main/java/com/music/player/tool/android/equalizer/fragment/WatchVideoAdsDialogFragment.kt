/*
 * Shows a dialog that offers two ways around ads, watching a video or removing ads, plus a close
 * button. The factory stores the two optional callbacks in plain fields on the new instance and
 * applies the no-title dialog style. onViewCreated then fills the title with the stored coin
 * balance, fills the remaining texts, enables the remove-ads button only when AdsHelper reports
 * support, and wires the buttons. Each button vibrates, runs its callback if one was given,
 * records an analytics event and dismisses the dialog.
 */
package com.music.player.tool.android.equalizer.fragment

import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import com.music.player.tool.android.equalizer.utils.VibrateUtils
import com.evrelia.common.AnalyticsEvents
import com.evrelia.common.ads.AdsHelper

class WatchVideoAdsDialogFragment : AppCompatDialogFragment() {

    companion object {
        val TAG = WatchVideoAdsDialogFragment::class.java.simpleName

        fun newInstance(
                onRemoveAdsClickListener: (() -> Unit)? = null,
                onWatchVideoAdsClickListener: (() -> Unit)? = null
        ): WatchVideoAdsDialogFragment {
            val fragment = WatchVideoAdsDialogFragment()

            fragment.arguments = Bundle()
            fragment.onRemoveAdsClickListener = onRemoveAdsClickListener
            fragment.onWatchVideoAdsClickListener = onWatchVideoAdsClickListener

            fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog)

            return fragment
        }
    }

    /**
     * This is null when the factory was called without that callback; the matching button then
     * only vibrates, records its event and dismisses.
     */
    private var onRemoveAdsClickListener: (() -> Unit)? = null
    private var onWatchVideoAdsClickListener: (() -> Unit)? = null

    // Support library 28 has no Fragment.requireView().
    private fun requireView(): View = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_watch_video_ads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.title).apply {
            // The balance is read each time the view is built, so the title shows the coins stored
            // when the dialog opens, not later changes.
            val coins = SharePfsHelper.getInstance(this@WatchVideoAdsDialogFragment.context!!).getAccountCoins()

            text = getString(R.string.dialog_watch_video_ads_title, coins)
        }

        requireView().findViewById<TextView>(R.id.watchAdsBtn).apply {
            // The 10 and 50 passed here are only format arguments for the string resources;
            // changing them changes the displayed text and nothing else in this class.
            text = getString(R.string.dialog_watch_video_ads_btn_watch_ads, 10)
        }

        requireView().findViewById<TextView>(R.id.msg1).apply {
            text = getString(R.string.dialog_watch_video_ads_msg1, 10)
        }
        requireView().findViewById<TextView>(R.id.msg2).apply {
            text = getString(R.string.dialog_watch_video_ads_msg2, 50)
        }

        requireView().findViewById<TextView>(R.id.removeAdsBtn).apply {
            // A disabled button receives no clicks, so the remove-ads listener attached below
            // never fires when AdsHelper reports no support.
            isEnabled = AdsHelper.checkSupportRemoveAds(this@WatchVideoAdsDialogFragment.context!!)
        }

        requireView().findViewById<ImageView>(R.id.closeBtn).apply {
            setOnClickListener {
                // Every exit path vibrates first and dismisses last.
                VibrateUtils.vibrate(this@WatchVideoAdsDialogFragment.context!!)
                AnalyticsEvents.recordEvent("menu_removead_close")
                dismiss()
            }
        }

        // This lookup returns the same button as above, so the enabled state set earlier still
        // governs whether this listener can run.
        requireView().findViewById<TextView>(R.id.removeAdsBtn).apply {
            setOnClickListener {
                VibrateUtils.vibrate(this@WatchVideoAdsDialogFragment.context!!)
                onRemoveAdsClickListener?.invoke()
                AnalyticsEvents.recordEvent("menu_removead_removeads")
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.watchAdsBtn).apply {
            setOnClickListener {
                VibrateUtils.vibrate(this@WatchVideoAdsDialogFragment.context!!)
                // The callback runs before the event is recorded and before dismiss.
                onWatchVideoAdsClickListener?.invoke()
                AnalyticsEvents.recordEvent("menu_removead_watchad")
                dismiss()
            }
        }
    }
}
