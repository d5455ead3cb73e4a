/*
 * Keeps a single process-wide EQ parameter set in a static field, storing a deep copy on each
 * write and remembering whether it was custom.
 */
package com.music.player.tool.android.equalizer.data;

import com.music.player.tool.android.equalizer.bean.EQParam;

import org.jetbrains.annotations.Nullable;

public final class EqParamCache {
    @Nullable
    private static EQParam cache;
    private static boolean selectedCustom;
    public static final EqParamCache INSTANCE = new EqParamCache();

    private EqParamCache() {
    }

    @Nullable
    public final EQParam getCache() {
        return cache;
    }

    /**
     * Passing null clears the cache and resets selectedCustom to false.
     */
    public final void setCache(@Nullable  EQParam value) {
        selectedCustom = value != null ? value.isCustom() : false;
        cache = value != null ? value.deepCopy() : null;
    }

    public final boolean isSelectedCustom() {
        return selectedCustom;
    }
}
