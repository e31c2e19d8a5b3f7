/*
 * Maps WorkSchedule objects to and from rows of the alert table through the RoomDatabase passed to
 * the constructor. The constructor builds two reusable pieces, an insertion adapter and a
 * delete-by-uid statement, and each write runs inside its own transaction. Each read builds a
 * query on every call and runs it to a cursor. It copies each row's ten columns into a new
 * WorkSchedule, then closes the cursor and releases the query. The enable and day flags are stored
 * as integers: they are written as 1 or 0 and read back as true for any nonzero value.
 */
package app.alert;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valtevel.lupe.models.WorkSchedule;

import java.util.ArrayList;
import java.util.List;

public final class AlertDaoImpl implements AlertDao {
  /**
   * Every query, statement and transaction in this class runs against this one database.
   */
  private final RoomDatabase __db;

  /**
   * Builds the insert statement and binds a WorkSchedule to it. insert() goes through it so the
   * new row id comes back to the caller.
   */
  private final EntityInsertionAdapter<WorkSchedule> __insertionAdapterOfWorkSchedule;

  /**
   * One delete statement reused across deleteByUid calls. Each use must acquire it and then
   * release it, as deleteByUid does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

  public AlertDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkSchedule = new EntityInsertionAdapter<WorkSchedule>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so a WorkSchedule with uid 0 is not stored under key
        // 0; any other uid is written as given. OR REPLACE makes a row that clashes with a
        // uniqueness constraint get replaced instead of making the insert fail.
        return "INSERT OR REPLACE INTO `alert` (`uid`,`hours`,`enable`,`monday`,`tuesday`,`wednesday`,`thrusday`,`friday`,`saturday`,`sunday`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkSchedule value) {
        // Placeholder positions follow the column list in the query above: 1 is uid, 2 is hours, 3
        // is enable, and 4 through 10 are monday through sunday. Reordering one side without the
        // other would store values in the wrong columns.
        stmt.bindLong(1, value.getUid());
        // A null hours is stored as SQL NULL. Such a row can never be found by findByHours,
        // because hours = ? is never true against NULL.
        if (value.getHours() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHours());
        }
        final int _tmp;
        // Flags are stored as 1 for true and 0 for false, which is what the enable = 1 filter in
        // getEnabled relies on.
        _tmp = value.isEnable() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isMonday() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isTuesday() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isWednesday() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        // The Thursday flag goes to position 7, the column named thrusday in the query.
        _tmp_4 = value.isThursday() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isFriday() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isSaturday() ? 1 : 0;
        stmt.bindLong(9, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isSunday() ? 1 : 0;
        stmt.bindLong(10, _tmp_7);
      }
    };
    // The delete-all statement is created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alert";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is filled by deleteByUid each time the statement is acquired.
        final String _query = "DELETE FROM alert WHERE uid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final WorkSchedule alert) {
    // This Room check stops the blocking call from being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the row id of the row just written. Nothing here writes that id back into the
      // passed object, so for a uid of 0 the return value is the caller's only way to learn the
      // stored key.
      final long _result = __insertionAdapterOfWorkSchedule.insertAndReturnId(alert);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction sits in finally so the transaction is closed on both success and failure.
      __db.endTransaction();
    }
  }

  @Override
  public WorkSchedule findByHours(final String hours) {
    // LIMIT 1 keeps a single row when several alerts share the same hours. With no ORDER BY,
    // SQLite decides which of them that is.
    final String _sql = "SELECT `alert`.`uid` AS `uid`, `alert`.`hours` AS `hours`, `alert`.`enable` AS `enable`, `alert`.`monday` AS `monday`, `alert`.`tuesday` AS `tuesday`, `alert`.`wednesday` AS `wednesday`, `alert`.`thrusday` AS `thrusday`, `alert`.`friday` AS `friday`, `alert`.`saturday` AS `saturday`, `alert`.`sunday` AS `sunday` FROM alert WHERE hours = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and hours = NULL is never true in SQL. So
    // findByHours(null) returns null even if rows with null hours exist.
    if (hours == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hours);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the cursor into memory first, and the null means
    // no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before any row is read. getColumnIndexOrThrow throws
      // if the result lacks one of these names, for example if the query's aliases and these
      // strings stop matching.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      // The Thursday value is read from the column named thrusday, matching what insert writes.
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thrusday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final WorkSchedule _result;
      // Only the first row is read. When no row matches, the method returns null, so callers must
      // check for null.
      if(_cursor.moveToFirst()) {
        _result = new WorkSchedule();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        _result.setHours(_tmpHours);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        // Any nonzero stored value counts as true, so 2 reads as true; only 0 reads as false.
        _tmpEnable = _tmp != 0;
        _result.setEnable(_tmpEnable);
        final boolean _tmpMonday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_1 != 0;
        _result.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_2 != 0;
        _result.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_3 != 0;
        _result.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_4 != 0;
        _result.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_5 != 0;
        _result.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_6 != 0;
        _result.setSaturday(_tmpSaturday);
        final boolean _tmpSunday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_7 != 0;
        _result.setSunday(_tmpSunday);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, so both run even if a
      // column lookup throws. _statement must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByUid(final String uid) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement, and the argument is then bound on this call before
    // it executes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUid.acquire();
    int _argIndex = 1;
    // A null uid deletes nothing, because uid = NULL matches no row.
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    // The delete runs in its own transaction, which rolls back if executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so callers cannot tell whether any row was
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after the transaction ends lets the next acquire reuse this compiled statement
      // instead of building a new one.
      __preparedStmtOfDeleteByUid.release(_stmt);
    }
  }

  @Override
  public WorkSchedule findByUid(final String uid) {
    // There is no LIMIT here, but only the first row is read below. The uid is bound as a string
    // here, while insert binds it as a long.
    final String _sql = "SELECT `alert`.`uid` AS `uid`, `alert`.`hours` AS `hours`, `alert`.`enable` AS `enable`, `alert`.`monday` AS `monday`, `alert`.`tuesday` AS `tuesday`, `alert`.`wednesday` AS `wednesday`, `alert`.`thrusday` AS `thrusday`, `alert`.`friday` AS `friday`, `alert`.`saturday` AS `saturday`, `alert`.`sunday` AS `sunday` FROM alert WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByUid, a null uid matches no row, so the result is null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thrusday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final WorkSchedule _result;
      // With no matching row the result is null rather than an empty WorkSchedule.
      if(_cursor.moveToFirst()) {
        _result = new WorkSchedule();
        final int _tmpUid;
        // The key is read back with getInt, while insert binds it as a long and returns a long id.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        _result.setHours(_tmpHours);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        _result.setEnable(_tmpEnable);
        final boolean _tmpMonday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_1 != 0;
        _result.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_2 != 0;
        _result.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_3 != 0;
        _result.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_4 != 0;
        _result.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_5 != 0;
        _result.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_6 != 0;
        _result.setSaturday(_tmpSaturday);
        final boolean _tmpSunday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_7 != 0;
        _result.setSunday(_tmpSunday);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WorkSchedule> getAll() {
    // There is no WHERE and no ORDER BY, so every row comes back in whatever order SQLite returns.
    final String _sql = "SELECT `alert`.`uid` AS `uid`, `alert`.`hours` AS `hours`, `alert`.`enable` AS `enable`, `alert`.`monday` AS `monday`, `alert`.`tuesday` AS `tuesday`, `alert`.`wednesday` AS `wednesday`, `alert`.`thrusday` AS `thrusday`, `alert`.`friday` AS `friday`, `alert`.`saturday` AS `saturday`, `alert`.`sunday` AS `sunday` FROM alert";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thrusday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<WorkSchedule> _result = new ArrayList<WorkSchedule>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, the first
      // included. Each row becomes one WorkSchedule appended in cursor order.
      while(_cursor.moveToNext()) {
        final WorkSchedule _item;
        _item = new WorkSchedule();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        _item.setHours(_tmpHours);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        _item.setEnable(_tmpEnable);
        final boolean _tmpMonday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_1 != 0;
        _item.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_2 != 0;
        _item.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_3 != 0;
        _item.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_4 != 0;
        _item.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_5 != 0;
        _item.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_6 != 0;
        _item.setSaturday(_tmpSaturday);
        final boolean _tmpSunday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_7 != 0;
        _item.setSunday(_tmpSunday);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The same cleanup as the single-row reads: cursor closed, then query released, even if
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WorkSchedule> getEnabled() {
    // Only rows whose enable is exactly 1 are returned. Insert only ever writes 1 or 0, but the
    // reader below would also treat any other nonzero value as true.
    final String _sql = "SELECT `alert`.`uid` AS `uid`, `alert`.`hours` AS `hours`, `alert`.`enable` AS `enable`, `alert`.`monday` AS `monday`, `alert`.`tuesday` AS `tuesday`, `alert`.`wednesday` AS `wednesday`, `alert`.`thrusday` AS `thrusday`, `alert`.`friday` AS `friday`, `alert`.`saturday` AS `saturday`, `alert`.`sunday` AS `sunday` FROM alert WHERE enable = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thrusday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      // An empty list is returned when no alert is enabled.
      final List<WorkSchedule> _result = new ArrayList<WorkSchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WorkSchedule _item;
        _item = new WorkSchedule();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        _item.setHours(_tmpHours);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        _item.setEnable(_tmpEnable);
        final boolean _tmpMonday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_1 != 0;
        _item.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_2 != 0;
        _item.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_3 != 0;
        _item.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_4 != 0;
        _item.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_5 != 0;
        _item.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_6 != 0;
        _item.setSaturday(_tmpSaturday);
        final boolean _tmpSunday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_7 != 0;
        _item.setSunday(_tmpSunday);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WorkSchedule> getAllOrderedByHours() {
    // Rows are ordered by hours in ascending order, and SQLite places NULL hours first. Because
    // hours is bound as a string, text values compare character by character, so "10:00" sorts
    // before "9:00".
    final String _sql = "SELECT `alert`.`uid` AS `uid`, `alert`.`hours` AS `hours`, `alert`.`enable` AS `enable`, `alert`.`monday` AS `monday`, `alert`.`tuesday` AS `tuesday`, `alert`.`wednesday` AS `wednesday`, `alert`.`thrusday` AS `thrusday`, `alert`.`friday` AS `friday`, `alert`.`saturday` AS `saturday`, `alert`.`sunday` AS `sunday` FROM alert ORDER BY hours ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thrusday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final List<WorkSchedule> _result = new ArrayList<WorkSchedule>(_cursor.getCount());
      // Each row is mapped the same way as in getAll, and the list keeps the ORDER BY sequence.
      while(_cursor.moveToNext()) {
        final WorkSchedule _item;
        _item = new WorkSchedule();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        _item.setHours(_tmpHours);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        _item.setEnable(_tmpEnable);
        final boolean _tmpMonday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_1 != 0;
        _item.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_2 != 0;
        _item.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_3 != 0;
        _item.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_4 != 0;
        _item.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_5 != 0;
        _item.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_6 != 0;
        _item.setSaturday(_tmpSaturday);
        final boolean _tmpSunday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_7 != 0;
        _item.setSunday(_tmpSunday);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs in finally, so the cursor is closed and the query released even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
