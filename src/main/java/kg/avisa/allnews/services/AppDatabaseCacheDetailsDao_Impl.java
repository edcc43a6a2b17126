/*
 * Implements CacheDetailsDao on a RoomDatabase with a prepared insert, a reusable DELETE statement
 * and a single-row read. The insert and the table wipe each commit in their own transaction.
 * Nothing here combines them, so a wipe followed by an insert is two separate commits.
 */
package kg.avisa.allnews.services;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kg.avisa.allnews.models.CacheDetails;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseCacheDetailsDao_Impl implements AppDatabase.CacheDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCacheDetails;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public AppDatabaseCacheDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheDetails = new EntityInsertionAdapter<CacheDetails>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `CacheDetails`(`id`,`visiblePosition`,`nextCursor`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheDetails value) {
        // id and visiblePosition are primitives and are bound directly; only nextCursor can be
        // bound as NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVisiblePosition());
        if (value.getNextCursor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNextCursor());
        }
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CacheDetails";
        return _query;
      }
    };
  }

  @Override
  public void insert(CacheDetails cacheDetails) {
    __db.beginTransaction();
    try {
      // On a constraint conflict the insert throws, and endTransaction in finally rolls back
      // because setTransactionSuccessful was never reached.
      __insertionAdapterOfCacheDetails.insert(cacheDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // The shared statement is acquired before the transaction and handed back in finally, after
    // endTransaction, whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public CacheDetails getCacheInfo() {
    final String _sql = "SELECT * FROM cacheDetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVisiblePosition = _cursor.getColumnIndexOrThrow("visiblePosition");
      final int _cursorIndexOfNextCursor = _cursor.getColumnIndexOrThrow("nextCursor");
      final CacheDetails _result;
      // Only the first row is mapped, and an empty table returns null. A NULL id or
      // visiblePosition would read as 0 because those fields are primitives.
      if(_cursor.moveToFirst()) {
        _result = new CacheDetails();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpVisiblePosition;
        _tmpVisiblePosition = _cursor.getInt(_cursorIndexOfVisiblePosition);
        _result.setVisiblePosition(_tmpVisiblePosition);
        final String _tmpNextCursor;
        _tmpNextCursor = _cursor.getString(_cursorIndexOfNextCursor);
        _result.setNextCursor(_tmpNextCursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
