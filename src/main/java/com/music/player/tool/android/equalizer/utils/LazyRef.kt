package com.music.player.tool.android.equalizer.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Property delegate that builds its value on the first read and from then on holds it only
 * weakly (the builder is dropped), so a callback that outlives the object reads null instead of
 * keeping it alive.
 */
class LazyRef<T>(init: () -> T) {
    private var init: (() -> T)? = init
    private var ref: WeakReference<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        init?.let {
            ref = WeakReference(it())
            init = null
        }
        return ref?.get()
    }
}
