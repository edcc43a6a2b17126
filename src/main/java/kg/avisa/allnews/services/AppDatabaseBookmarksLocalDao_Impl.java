/*
 * Implements BookmarksLocalDao on a RoomDatabase. The constructor prepares one insertion adapter
 * and one deletion adapter, and the query methods map cursor rows to Bookmark objects by hand.
 * Writes run inside a transaction that commits only when the statement succeeds, while both reads
 * run a single SELECT outside any transaction. The news field passes through
 * RoomDbConverters.BookmarkNewsConverter in both directions. Nullable Integer columns are checked
 * with isNull, so a stored NULL comes back as null rather than 0.
 */
package kg.avisa.allnews.services;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.models.RoomDbConverters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseBookmarksLocalDao_Impl implements AppDatabase.BookmarksLocalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookmark;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookmark;

  public AppDatabaseBookmarksLocalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a repeated id, throw instead of replacing
        // the existing row. Bind positions 1 to 4 follow the column list order.
        return "INSERT OR ABORT INTO `Bookmark`(`id`,`news`,`date`,`user`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // A null id is bound as SQL NULL; passing it straight to bindLong would auto-unbox it and
        // throw a NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final String _tmp;
        _tmp = RoomDbConverters.BookmarkNewsConverter.toString(value.getNews());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getUser() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUser());
        }
      }
    };
    this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only; since id = NULL is never true in SQL, a Bookmark whose id is null
        // deletes nothing.
        return "DELETE FROM `Bookmark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(Bookmark bookmark) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Bookmark bookmark) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Bookmark> getLocalBookmarks() {
    final String _sql = "SELECT * FROM bookmark";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if the
      // result lacks any of the four columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNews = _cursor.getColumnIndexOrThrow("news");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      // Sized from the row count; zero rows give an empty list, never null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bookmark _item;
        _item = new Bookmark();
        final Integer _tmpId;
        // getInt returns 0 for NULL, so the isNull check is what keeps a missing id as null; a row
        // with id NULL yields getId() == null, not 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfNews);
        _item.setNews(RoomDbConverters.BookmarkNewsConverter.fromString(_tmp));
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final Integer _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _tmpUser = null;
        } else {
          _tmpUser = _cursor.getInt(_cursorIndexOfUser);
        }
        _item.setUser(_tmpUser);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Bookmark getBookmarkById(int id) {
    final String _sql = "SELECT * FROM bookmark WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNews = _cursor.getColumnIndexOrThrow("news");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final Bookmark _result;
      // Only the first matching row is read; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Bookmark();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfNews);
        _result.setNews(RoomDbConverters.BookmarkNewsConverter.fromString(_tmp));
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final Integer _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _tmpUser = null;
        } else {
          _tmpUser = _cursor.getInt(_cursorIndexOfUser);
        }
        _result.setUser(_tmpUser);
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
