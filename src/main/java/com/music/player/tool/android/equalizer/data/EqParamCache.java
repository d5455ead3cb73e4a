package com.music.player.tool.android.equalizer.data;

import com.music.player.tool.android.equalizer.bean.EQParam;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 13}, bv = {1, 0, 3}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\b\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R(\u0010\u0007\u001a\u0004\u0018\u00010\u00062\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006@FX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\b\u0010\t\"\u0004\b\n\u0010\u000bR\u0011\u0010\f\u001a\u00020\u00048F\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\r\u00a8\u0006\u000e", d2 = {"Lcom/music/player/tool/android/equalizer/data/EQDataCacheHelper;", "", "()V", "_isSelectedCustom", "", "value", "Lcom/music/player/tool/android/equalizer/bean/EQParam;", "cache", "getCache", "()Lcom/music/player/tool/android/equalizer/bean/EQParam;", "setCache", "(Lcom/music/player/tool/android/equalizer/bean/EQParam;)V", "isSelectedCustom", "()Z", "app_release"})
public final class EqParamCache {
    @Nullable
    private static EQParam cache;
    private static boolean selectedCustom;
    public static final EqParamCache INSTANCE = new EqParamCache();

    private EqParamCache() {
    }

    @Nullable
    public final EQParam getCache() {
        return (EQParam)cache;
    }

    public final void setCache(@Nullable  EQParam value) {
        selectedCustom = value != null ? value.isCustom() : false;
        cache = value != null ? value.deepCopy() : null;
    }

    public final boolean isSelectedCustom() {
        return (boolean)selectedCustom;
    }
}
