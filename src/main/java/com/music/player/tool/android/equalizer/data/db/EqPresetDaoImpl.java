/*
 * Implements the preset DAO on Room's runtime classes. Writes go through an insertion adapter that
 * binds the six fields of an EQParam into an INSERT OR REPLACE. Reads run a pooled query and
 * rebuild EQParam objects row by row. The equalizer, virtualizer, bass boost and volume beans are
 * stored as text through the converters in both directions, and isCustom as 1 or 0.
 */
package com.music.player.tool.android.equalizer.data.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.music.player.tool.android.equalizer.bean.EQParam;
import com.music.player.tool.android.equalizer.bean.EQStrengthBean;
import com.music.player.tool.android.equalizer.bean.EqualizerBean;
import com.music.player.tool.android.equalizer.bean.VolumeBean;

import java.util.ArrayList;
import java.util.List;

public class EqPresetDaoImpl implements EqPresetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter _eQParamAdapter;

  /**
   * One converter instance serves both binding and reading, so the bean-to-text and text-to-bean
   * methods must stay inverse for values to round-trip.
   */
  private final Converters converter = new Converters();

  public EqPresetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this._eQParamAdapter = new EntityInsertionAdapter<EQParam>(__db) {
      @Override
      public String createQuery() {
        // A row with the same (id, isCustom) is overwritten, which matches
        // OnConflictStrategy.REPLACE on the interface.
        return "INSERT OR REPLACE INTO `eq_preset`(`id`,`equalizer`,`virtualizer`,`bassBoost`,`volume`,`isCustom`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EQParam value) {
        // The name goes into the id column, which is declared NOT NULL, so SQLite rejects a row
        // whose name is null.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final String _tmp;
        // Each bean is turned into text by the converter, and a null result is bound as NULL,
        // which these NOT NULL columns reject too.
        _tmp = converter.equalizerBeanToString(value.getEqualizer());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converter.eqStrengthBeanToString(value.getVirtualizer());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converter.eqStrengthBeanToString(value.getBassBoost());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = converter.volumeBeanToString(value.getVolume());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final int _tmp_4;
        // isCustom is stored as 1 or 0 and is part of the primary key, so one name can exist once
        // as a built-in preset and once as a custom one.
        _tmp_4 = value.isCustom() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
      }
    };
  }

  @Override
  public void savePreset(EQParam param) {
    // If the adapter insert throws, setTransactionSuccessful is skipped and endTransaction in the
    // finally block rolls back.
    __db.beginTransaction();
    try {
      _eQParamAdapter.insert(param);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveAllPresets(List<EQParam> params) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure partway through leaves none of
      // it saved.
      _eQParamAdapter.insert(params);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EQParam> getAllPresets() {
    final String _sql = "SELECT * FROM eq_preset";
    // The statement is taken from Room's pool with zero arguments and must be released, which the
    // finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the loop does not depend on column order,
      // and a missing column throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEqualizer = _cursor.getColumnIndexOrThrow("equalizer");
      final int _cursorIndexOfVirtualizer = _cursor.getColumnIndexOrThrow("virtualizer");
      final int _cursorIndexOfBassBoost = _cursor.getColumnIndexOrThrow("bassBoost");
      final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      // Sized to the row count, and an empty table gives an empty list rather than null.
      final List<EQParam> _result = new ArrayList<EQParam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EQParam _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final EqualizerBean _tmpEqualizer;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEqualizer);
        _tmpEqualizer = converter.toEqualizerBean(_tmp);
        final EQStrengthBean _tmpVirtualizer;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfVirtualizer);
        _tmpVirtualizer = converter.toEQStrengthBean(_tmp_1);
        final EQStrengthBean _tmpBassBoost;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBassBoost);
        _tmpBassBoost = converter.toEQStrengthBean(_tmp_2);
        final VolumeBean _tmpVolume;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfVolume);
        _tmpVolume = converter.toVolumeBean(_tmp_3);
        final boolean _tmpIsCustom;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCustom);
        // Any nonzero stored value reads as custom.
        _tmpIsCustom = _tmp_4 != 0;
        _item = new EQParam(_tmpId,_tmpEqualizer,_tmpVirtualizer,_tmpBassBoost,_tmpVolume,_tmpIsCustom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EQParam getPreset(String name, boolean isCustom) {
    final String _sql = "SELECT * FROM eq_preset WHERE id = ? and isCustom = ?";
    // Two arguments are bound by position, the name first and then isCustom as 1 or 0; for example
    // ("Rock", true) binds "Rock" and 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isCustom ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEqualizer = _cursor.getColumnIndexOrThrow("equalizer");
      final int _cursorIndexOfVirtualizer = _cursor.getColumnIndexOrThrow("virtualizer");
      final int _cursorIndexOfBassBoost = _cursor.getColumnIndexOrThrow("bassBoost");
      final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      final EQParam _result;
      // Because (id, isCustom) is the primary key, at most one row can match, and when none does
      // the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final EqualizerBean _tmpEqualizer;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEqualizer);
        _tmpEqualizer = converter.toEqualizerBean(_tmp_1);
        final EQStrengthBean _tmpVirtualizer;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVirtualizer);
        _tmpVirtualizer = converter.toEQStrengthBean(_tmp_2);
        final EQStrengthBean _tmpBassBoost;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfBassBoost);
        _tmpBassBoost = converter.toEQStrengthBean(_tmp_3);
        final VolumeBean _tmpVolume;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfVolume);
        _tmpVolume = converter.toVolumeBean(_tmp_4);
        final boolean _tmpIsCustom;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_5 != 0;
        _result = new EQParam(_tmpId,_tmpEqualizer,_tmpVirtualizer,_tmpBassBoost,_tmpVolume,_tmpIsCustom);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are released even if reading the row throws.
      _cursor.close();
      _statement.release();
    }
  }

}
