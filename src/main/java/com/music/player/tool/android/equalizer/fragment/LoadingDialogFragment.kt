package com.music.player.tool.android.equalizer.fragment

import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.music.player.tool.android.equalizer.R

/**
 * A spinner shown while an ad loads; the back key cannot close it, only dismiss.
 */
class LoadingDialogFragment : AppCompatDialogFragment() {

    companion object {
        val TAG = LoadingDialogFragment::class.java.simpleName

        fun newInstance(): LoadingDialogFragment = LoadingDialogFragment().apply {
            isCancelable = false
            setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        ProgressBar(inflater.context)
}
