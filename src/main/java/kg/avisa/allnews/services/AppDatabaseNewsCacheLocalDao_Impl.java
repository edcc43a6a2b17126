/*
 * Keeps a local cache of news items in the `NewsListItem` table of a Room database and reads it
 * back. The constructor prepares three reusable statements bound to the shared `RoomDatabase`: an
 * insert that binds every column, a delete keyed on `id`, and a delete of all rows. Each write
 * runs in its own transaction: begin, mark successful, then end in `finally`, so an exception
 * rolls the change back. Both reads rebuild `NewsListItem` objects column by column and turn the
 * text columns for categories, files, videos and source back into objects with the same
 * `RoomDbConverters` the insert uses to flatten them.
 */
package kg.avisa.allnews.services;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.RoomDbConverters;

@SuppressWarnings("unchecked")
public final class AppDatabaseNewsCacheLocalDao_Impl implements AppDatabase.NewsCacheLocalDao {
  /**
   * The database every statement and query runs against; it also owns the transactions that the
   * write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so inserting an item whose `id` already exists raises a constraint error
   * instead of replacing the row, and `insert` then rolls back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNewsListItem;

  /**
   * Identifies the row to delete by `id` alone, so the item's other fields do not affect which row
   * is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNewsListItem;

  /**
   * A single compiled statement that is reused across calls; each use must acquire it and release
   * it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeLocalCache;

  public AppDatabaseNewsCacheLocalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsListItem = new EntityInsertionAdapter<NewsListItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used below, e.g. index 7 is `categories`
        // and index 11 is `pubDateLong`; changing one without the other stores values in the wrong
        // columns.
        return "INSERT OR ABORT INTO `NewsListItem`(`id`,`title`,`short_description`,`link`,`pub_date`,`views_amount`,`categories`,`files`,`videos`,`source`,`pubDateLong`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsListItem value) {
        // `id`, `views_amount` and `pubDateLong` are primitives in `NOT NULL` columns, so they are
        // bound directly, while each nullable text field goes through `bindNull` when it is null.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getShort_description() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShort_description());
        }
        if (value.getLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLink());
        }
        if (value.getPub_date() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPub_date());
        }
        stmt.bindLong(6, value.getViews_amount());
        final String _tmp;
        // The converter flattens the category list into one text value, and a null result is
        // stored as SQL NULL.
        _tmp = RoomDbConverters.CategoryListConverter.toString(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = RoomDbConverters.NewsFilesListConverter.toString(value.getFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        // Videos are flattened with the files converter, so the `files` and `videos` columns share
        // one text format and are read back the same way.
        _tmp_2 = RoomDbConverters.NewsFilesListConverter.toString(value.getVideos());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = RoomDbConverters.NewsSourceConverter.toString(value.getSource());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        // This numeric publication time is the sort key that `getLocalCache` orders by.
        stmt.bindLong(11, value.getPubDateLong());
      }
    };
    this.__deletionAdapterOfNewsListItem = new EntityDeletionOrUpdateAdapter<NewsListItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NewsListItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsListItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfNukeLocalCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so `newsListItem` refers to the same `NewsListItem`
        // table.
        final String _query = "DELETE FROM newsListItem";
        return _query;
      }
    };
  }

  @Override
  public void insert(NewsListItem item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsListItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NewsListItem item) {
    __db.beginTransaction();
    try {
      // If no row has the item's `id`, nothing is deleted and no error is raised; the transaction
      // still commits.
      __deletionAdapterOfNewsListItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeLocalCache() {
    // The statement is acquired before the transaction and released in `finally` after
    // `endTransaction`, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeLocalCache.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeLocalCache.release(_stmt);
    }
  }

  @Override
  public List<NewsListItem> getLocalCache() {
    // Sorts newest first, e.g. an item with `pubDateLong` 200 comes before one with 100.
    final String _sql = "SELECT * FROM newsListItem ORDER BY pubDateLong DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws at
      // this point instead of on every row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("short_description");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfViewsAmount = _cursor.getColumnIndexOrThrow("views_amount");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfFiles = _cursor.getColumnIndexOrThrow("files");
      final int _cursorIndexOfVideos = _cursor.getColumnIndexOrThrow("videos");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfPubDateLong = _cursor.getColumnIndexOrThrow("pubDateLong");
      // The list is presized to the row count, and an empty table yields an empty list, never
      // null.
      final List<NewsListItem> _result = new ArrayList<NewsListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewsListItem _item;
        _item = new NewsListItem();
        final int _tmpId;
        // The `id` is read with `getInt`, although it is bound as a long on insert, so it is
        // narrowed to the item's int field.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpShort_description;
        _tmpShort_description = _cursor.getString(_cursorIndexOfShortDescription);
        _item.setShort_description(_tmpShort_description);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        _item.setLink(_tmpLink);
        final String _tmpPub_date;
        _tmpPub_date = _cursor.getString(_cursorIndexOfPubDate);
        _item.setPub_date(_tmpPub_date);
        final int _tmpViews_amount;
        _tmpViews_amount = _cursor.getInt(_cursorIndexOfViewsAmount);
        _item.setViews_amount(_tmpViews_amount);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCategories);
        // A NULL column reaches the converter as a null string, and whatever the converter returns
        // for null is what the item holds.
        _item.setCategories(RoomDbConverters.CategoryListConverter.fromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        _item.setFiles(RoomDbConverters.NewsFilesListConverter.fromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVideos);
        _item.setVideos(RoomDbConverters.NewsFilesListConverter.fromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(RoomDbConverters.NewsSourceConverter.fromString(_tmp_3));
        final long _tmpPubDateLong;
        _tmpPubDateLong = _cursor.getLong(_cursorIndexOfPubDateLong);
        _item.setPubDateLong(_tmpPubDateLong);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in `finally`, so both are freed even if
      // building an item throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NewsListItem getNewsItemById(int newsId) {
    // `id` is the primary key, so this query matches at most one row.
    final String _sql = "SELECT * FROM newsListItem WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds `newsId` to the single `?` at position 1.
    _statement.bindLong(_argIndex, newsId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("short_description");
      final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfViewsAmount = _cursor.getColumnIndexOrThrow("views_amount");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfFiles = _cursor.getColumnIndexOrThrow("files");
      final int _cursorIndexOfVideos = _cursor.getColumnIndexOrThrow("videos");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfPubDateLong = _cursor.getColumnIndexOrThrow("pubDateLong");
      final NewsListItem _result;
      // Reads only the first row, which is enough because `id` is unique.
      if(_cursor.moveToFirst()) {
        _result = new NewsListItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpShort_description;
        _tmpShort_description = _cursor.getString(_cursorIndexOfShortDescription);
        _result.setShort_description(_tmpShort_description);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        _result.setLink(_tmpLink);
        final String _tmpPub_date;
        _tmpPub_date = _cursor.getString(_cursorIndexOfPubDate);
        _result.setPub_date(_tmpPub_date);
        final int _tmpViews_amount;
        _tmpViews_amount = _cursor.getInt(_cursorIndexOfViewsAmount);
        _result.setViews_amount(_tmpViews_amount);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCategories);
        _result.setCategories(RoomDbConverters.CategoryListConverter.fromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        _result.setFiles(RoomDbConverters.NewsFilesListConverter.fromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVideos);
        _result.setVideos(RoomDbConverters.NewsFilesListConverter.fromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSource);
        _result.setSource(RoomDbConverters.NewsSourceConverter.fromString(_tmp_3));
        final long _tmpPubDateLong;
        _tmpPubDateLong = _cursor.getLong(_cursorIndexOfPubDateLong);
        _result.setPubDateLong(_tmpPubDateLong);
      } else {
        // An unknown `id` returns null rather than throwing, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
