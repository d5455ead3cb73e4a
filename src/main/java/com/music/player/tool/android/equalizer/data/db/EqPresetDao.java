/*
 * Declares Room queries and REPLACE inserts for the eq_preset table, where a preset is found by
 * its id together with its isCustom flag.
 */
package com.music.player.tool.android.equalizer.data.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.music.player.tool.android.equalizer.bean.EQParam;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface EqPresetDao {
    @NotNull
    @Query(value="SELECT * FROM eq_preset WHERE id = :name and isCustom = :isCustom")
    EQParam getPreset(@NotNull String name, boolean isCustom);

    @NotNull
    @Query(value="SELECT * FROM eq_preset")
    List<EQParam> getAllPresets();

    /**
     * REPLACE overwrites a row with the same (id, isCustom) key instead of failing.
     */
    @Insert(onConflict=OnConflictStrategy.REPLACE)
    void savePreset(@NotNull EQParam param);

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    void saveAllPresets(@NotNull List<EQParam> params);
    /**
     * Static helper that supplies a default for isCustom: when bit 2 of code is set, false is
     * passed in place of the given value. For example, code 2 calls getPreset(name, false) and
     * code 0 keeps isCustom. A non-null object throws.
     */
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
