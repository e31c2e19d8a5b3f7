/*
 * Concrete AppDatabase that creates, checks and opens the single `alert` table, tracks changes to
 * it, and lazily hands out one AlertDao. createOpenHelper wraps a RoomOpenHelper delegate (schema
 * version 1 plus two identity hashes) in a helper built by the configured factory. That helper
 * calls the delegate when the file is created, opened or migrated. onOpen stores the open database
 * in mDatabase and starts the invalidation tracker, so the base class can run queries against it.
 */
package com.valtevel.lupe.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.alert.AlertDao;
import app.alert.AlertDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unsynchronized first check in getAlertDao sees a fully built instance
   * created by another thread.
   */
  private volatile AlertDao alertDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash after the delegate is the same value that createAllTables writes into
    // room_master_table, which gives opens a value to compare the stored schema identity against.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Boolean day flags and the enable flag are stored as INTEGER. uid autoincrements, so a
        // row inserted without an id gets a fresh one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hours` TEXT NOT NULL, `enable` INTEGER NOT NULL, `monday` INTEGER NOT NULL, `tuesday` INTEGER NOT NULL, `wednesday` INTEGER NOT NULL, `thrusday` INTEGER NOT NULL, `friday` INTEGER NOT NULL, `saturday` INTEGER NOT NULL, `sunday` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_alert_uid` ON `alert` (`uid`)");
        // INSERT OR REPLACE on the fixed primary key 42 keeps a single identity row, however often
        // this runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '232b74ca12d90f70185d0fd2cd53a9b7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alert`");
        // Registered callbacks are told about the destructive migration only after the table has
        // been dropped.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker is initialized and before callbacks run, so both see the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected definition of `alert` and compares it with what TableInfo.read finds
      // on disk. Any difference in columns, foreign keys or indices yields an invalid result whose
      // message prints both forms.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAlert = new HashMap<String, TableInfo.Column>(10);
        // The fourth argument is the primary-key position: 1 marks uid as the only key column, and
        // 0 on every other column marks it as non-key.
        _columnsAlert.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsAlert.put("hours", new TableInfo.Column("hours", "TEXT", true, 0, null, 1));
        _columnsAlert.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("monday", new TableInfo.Column("monday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("tuesday", new TableInfo.Column("tuesday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("wednesday", new TableInfo.Column("wednesday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("thrusday", new TableInfo.Column("thrusday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("friday", new TableInfo.Column("friday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("saturday", new TableInfo.Column("saturday", "INTEGER", true, 0, null, 1));
        _columnsAlert.put("sunday", new TableInfo.Column("sunday", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlert = new HashSet<TableInfo.Index>(1);
        _indicesAlert.add(new TableInfo.Index("index_alert_uid", true, Arrays.asList("uid")));
        final TableInfo _infoAlert = new TableInfo("alert", _columnsAlert, _foreignKeysAlert, _indicesAlert);
        final TableInfo _existingAlert = TableInfo.read(_db, "alert");
        if (! _infoAlert.equals(_existingAlert)) {
          return new RoomOpenHelper.ValidationResult(false, "alert(com.valtevel.lupe.models.Alert).\n"
                  + " Expected:\n" + _infoAlert + "\n"
                  + " Found:\n" + _existingAlert);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "232b74ca12d90f70185d0fd2cd53a9b7", "fc54c59cfc990e3d8163524c3160c99d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration picks the concrete SQLite helper; _openCallback is
    // what that helper invokes on create, open and upgrade.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `alert` is observed, with no shadow tables or views mapped onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alert");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though the builder allows main-thread queries
    // elsewhere.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alert`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, whether the delete committed or not. A full WAL checkpoint writes the
      // changes into the main file, then VACUUM compacts it. VACUUM runs only if no outer
      // transaction is still open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlertDao getAlertDao() {
    // Fast path without locking. The synchronized block checks again so two threads never create
    // separate DAO instances.
    if (alertDao != null) {
      return alertDao;
    } else {
      synchronized(this) {
        if(alertDao == null) {
          alertDao = new AlertDaoImpl(this);
        }
        return alertDao;
      }
    }
  }
}
