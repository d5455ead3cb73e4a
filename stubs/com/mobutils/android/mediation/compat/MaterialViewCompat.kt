// Stand-in for the ad mediation SDK's banner container: a plain FrameLayout.
package com.mobutils.android.mediation.compat

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MaterialViewCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
