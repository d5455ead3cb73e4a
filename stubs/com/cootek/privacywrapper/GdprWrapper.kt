// Stand-in for the consent SDK: no consent screen. It reports consent processed, or a cancel when a
// test sets answerCancel.
package com.cootek.privacywrapper

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Context

class GdprWrapper private constructor() {
    companion object {
        private val instance = GdprWrapper()
        var answerCancel = false

        fun getInstance(context: Context) = instance
    }

    interface OnDefaultGdprListener {
        fun onClickLink()
        fun onGdprProcessed(value: Int)
        fun onCancel()
    }

    fun tryShowingGdpr(activity: Activity, owner: LifecycleOwner, listener: OnDefaultGdprListener) {
        if (answerCancel) listener.onCancel() else listener.onGdprProcessed(1)
    }

    fun onLaunchStart() {}

    fun onLaunchDestory() {}

    fun onEnterMainActivity() {}
}
