package com.music.player.tool.android.equalizer.data.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.music.player.tool.android.equalizer.bean.EQParam;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 1, mv = {1, 1, 13}, bv = {1, 0, 3}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\bg\u0018\u00002\u00020\u0001J\u000e\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003H'J\u001a\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0006\u001a\u00020\u00072\b\b\u0002\u0010\b\u001a\u00020\tH'J\u0016\u0010\n\u001a\u00020\u000b2\f\u0010\f\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003H'J\u0010\u0010\r\u001a\u00020\u000b2\u0006\u0010\u000e\u001a\u00020\u0004H'\u00a8\u0006\u000f", d2 = {"Lcom/music/player/tool/android/equalizer/data/db/EQPresetDao;", "", "getAllPresets", "", "Lcom/music/player/tool/android/equalizer/bean/EQParam;", "getPreset", "name", "", "isCustom", "", "saveAllPresets", "", "params", "savePreset", "param", "app_release"})
@Dao
public abstract interface EqPresetDao {
    @NotNull
    @Query(value="SELECT * FROM eq_preset WHERE id = :name and isCustom = :isCustom")
    public abstract EQParam getPreset(@NotNull String name, boolean isCustom);

    @NotNull
    @Query(value="SELECT * FROM eq_preset")
    public abstract List<EQParam> getAllPresets();

    @Insert(onConflict=1)
    public abstract void savePreset(@NotNull EQParam param);

    @Insert(onConflict=1)
    public abstract void saveAllPresets(@NotNull List<EQParam> params);
    @Metadata(k = 3, mv = {1, 1, 13}, bv = {1, 0, 3})
    public final class PresetDaoDefaults {
        @NotNull
        @Query(value="SELECT * FROM eq_preset WHERE id = :name and isCustom = :isCustom")
        public static EQParam getPreset(EqPresetDao $instance, String name, boolean isCustom, int code, Object object) {
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPreset");
            }
            return $instance.getPreset(name, (code & 2) == 0 ? isCustom : false);
        }
    }
}
