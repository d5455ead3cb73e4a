/*
 * Room database implementation with one table, eq_preset, keyed on the pair (id, isCustom).
 * createOpenHelper wires a version 1 delegate that creates, drops, opens and validates the schema.
 * clearAllTables empties the table off the main thread, and presetDao lazily builds one shared
 * DAO.
 */
package com.music.player.tool.android.equalizer.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked first read in presetDao sees a DAO fully built by another
   * thread.
   */
  private volatile EqPresetDao _eQPresetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The two hash strings after the delegate are what Room compares with the value in
    // room_master_table on open to detect a changed schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eq_preset` (`id` TEXT NOT NULL, `equalizer` TEXT NOT NULL, `virtualizer` TEXT NOT NULL, `bassBoost` TEXT NOT NULL, `volume` TEXT NOT NULL, `isCustom` INTEGER NOT NULL, PRIMARY KEY(`id`, `isCustom`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"749e4a5827021acf9455c9a95d92d01c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only eq_preset is dropped, and room_master_table is kept.
        _db.execSQL("DROP TABLE IF EXISTS `eq_preset`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker bound to it before any builder
        // callback runs, so callbacks see a ready database.
        mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the primary-key position: id is 1 and isCustom is 2,
        // matching PRIMARY KEY(id, isCustom), and 0 means the column is outside the key.
        final HashMap<String, TableInfo.Column> _columnsEqPreset = new HashMap<String, TableInfo.Column>(6);
        _columnsEqPreset.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsEqPreset.put("equalizer", new TableInfo.Column("equalizer", "TEXT", true, 0));
        _columnsEqPreset.put("virtualizer", new TableInfo.Column("virtualizer", "TEXT", true, 0));
        _columnsEqPreset.put("bassBoost", new TableInfo.Column("bassBoost", "TEXT", true, 0));
        _columnsEqPreset.put("volume", new TableInfo.Column("volume", "TEXT", true, 0));
        _columnsEqPreset.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEqPreset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEqPreset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEqPreset = new TableInfo("eq_preset", _columnsEqPreset, _foreignKeysEqPreset, _indicesEqPreset);
        // Any difference from the table actually on disk in columns, types, nullability or key
        // positions throws, and the message shows both layouts.
        final TableInfo _existingEqPreset = TableInfo.read(_db, "eq_preset");
        if (! _infoEqPreset.equals(_existingEqPreset)) {
          throw new IllegalStateException("Migration didn't properly handle eq_preset(com.music.player.tool.android.equalizer.bean.EQParam).\n"
                  + " Expected:\n" + _infoEqPreset + "\n"
                  + " Found:\n" + _existingEqPreset);
        }
      }
    }, "749e4a5827021acf9455c9a95d92d01c", "b21ba35547622cffb7e07365bb99886b");
    final SupportSQLiteOpenHelper.Configuration sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(sqliteConfigBuilder);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only eq_preset is watched, so observers hear about writes to that table.
    return new InvalidationTracker(this, "eq_preset");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `eq_preset`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is run, and VACUUM only when no outer
      // transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EqPresetDao presetDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from creating two instances.
    if (_eQPresetDao != null) {
      return _eQPresetDao;
    } else {
      synchronized(this) {
        if(_eQPresetDao == null) {
          _eQPresetDao = new EqPresetDaoImpl(this);
        }
        return _eQPresetDao;
      }
    }
  }
}
