/*
 * Converts dp values to pixels using the context's display density.
 */
package com.evrelia.common.utils

import android.content.Context

object ScreenUtils {

    fun dp2Px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 5.
        return (dpValue * scale + 0.5f).toInt()
    }
}
