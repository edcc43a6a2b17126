/*
 * Defines a Room database with three tables, `Bookmark`, `NewsListItem` and `CacheDetails`.
 * `createOpenHelper` plugs a `RoomOpenHelper` delegate for schema version 3 into the helper
 * factory from the configuration. The delegate creates and drops the tables, checks them after a
 * migration, and passes create and open events on to registered callbacks. The invalidation
 * tracker and `clearAllTables` cover the same three tables. Each DAO accessor creates its instance
 * lazily, at most once per database, through a volatile field and double-checked locking.
 */
package kg.avisa.allnews.services;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO published inside the synchronized block is seen fully built by threads that
   * read the field without the lock.
   */
  private volatile AppDatabase.BookmarksLocalDao _bookmarksLocalDao;

  private volatile AppDatabase.NewsCacheLocalDao _newsCacheLocalDao;

  private volatile AppDatabase.CacheDetailsDao _cacheDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 3 here and the first of the two strings at the end of this call are what the
    // helper compares with the stored database; that string is the same value `createAllTables`
    // writes into `room_master_table`.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `Bookmark.id` is a nullable INTEGER primary key, unlike the `NOT NULL` ids of the other
        // two tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER, `news` TEXT, `date` TEXT, `user` INTEGER, PRIMARY KEY(`id`))");
        // The `NOT NULL` columns are the ones the news DAO binds as primitives, so the schema and
        // the DAO must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NewsListItem` (`id` INTEGER NOT NULL, `title` TEXT, `short_description` TEXT, `link` TEXT, `pub_date` TEXT, `views_amount` INTEGER NOT NULL, `categories` TEXT, `files` TEXT, `videos` TEXT, `source` TEXT, `pubDateLong` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CacheDetails` (`id` INTEGER NOT NULL, `visiblePosition` INTEGER NOT NULL, `nextCursor` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row in `room_master_table`, however
        // often tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"14049d866432f8f751ab90bf6718ac00\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables, leaving `room_master_table` in place.
        _db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `NewsListItem`");
        _db.execSQL("DROP TABLE IF EXISTS `CacheDetails`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // `mCallbacks` is null when no callbacks were registered, so the null check prevents a
        // crash in that case.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the tracker is initialised and the callbacks run,
        // so both already see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema of each table and compares it with what `TableInfo.read`
        // finds on disk. The `Column` arguments are name, type, not-null flag and primary-key
        // position, e.g. `id`, "INTEGER", false, 1 is nullable and the first key column.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(4);
        _columnsBookmark.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsBookmark.put("news", new TableInfo.Column("news", "TEXT", false, 0));
        _columnsBookmark.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsBookmark.put("user", new TableInfo.Column("user", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(_db, "Bookmark");
        // Any difference in columns, foreign keys or indices throws, with both schemas in the
        // message.
        if (! _infoBookmark.equals(_existingBookmark)) {
          throw new IllegalStateException("Migration didn't properly handle Bookmark(kg.avisa.allnews.models.Bookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        // The map capacity of 11 equals the number of `NewsListItem` columns.
        final HashMap<String, TableInfo.Column> _columnsNewsListItem = new HashMap<String, TableInfo.Column>(11);
        _columnsNewsListItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNewsListItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNewsListItem.put("short_description", new TableInfo.Column("short_description", "TEXT", false, 0));
        _columnsNewsListItem.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsNewsListItem.put("pub_date", new TableInfo.Column("pub_date", "TEXT", false, 0));
        _columnsNewsListItem.put("views_amount", new TableInfo.Column("views_amount", "INTEGER", true, 0));
        _columnsNewsListItem.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
        _columnsNewsListItem.put("files", new TableInfo.Column("files", "TEXT", false, 0));
        _columnsNewsListItem.put("videos", new TableInfo.Column("videos", "TEXT", false, 0));
        _columnsNewsListItem.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsNewsListItem.put("pubDateLong", new TableInfo.Column("pubDateLong", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsListItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsListItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsListItem = new TableInfo("NewsListItem", _columnsNewsListItem, _foreignKeysNewsListItem, _indicesNewsListItem);
        final TableInfo _existingNewsListItem = TableInfo.read(_db, "NewsListItem");
        if (! _infoNewsListItem.equals(_existingNewsListItem)) {
          throw new IllegalStateException("Migration didn't properly handle NewsListItem(kg.avisa.allnews.models.NewsListItem).\n"
                  + " Expected:\n" + _infoNewsListItem + "\n"
                  + " Found:\n" + _existingNewsListItem);
        }
        final HashMap<String, TableInfo.Column> _columnsCacheDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsCacheDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCacheDetails.put("visiblePosition", new TableInfo.Column("visiblePosition", "INTEGER", true, 0));
        _columnsCacheDetails.put("nextCursor", new TableInfo.Column("nextCursor", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheDetails = new TableInfo("CacheDetails", _columnsCacheDetails, _foreignKeysCacheDetails, _indicesCacheDetails);
        final TableInfo _existingCacheDetails = TableInfo.read(_db, "CacheDetails");
        if (! _infoCacheDetails.equals(_existingCacheDetails)) {
          throw new IllegalStateException("Migration didn't properly handle CacheDetails(kg.avisa.allnews.models.CacheDetails).\n"
                  + " Expected:\n" + _infoCacheDetails + "\n"
                  + " Found:\n" + _existingCacheDetails);
        }
      }
    }, "14049d866432f8f751ab90bf6718ac00", "2e2c0f74711ff8f923255c1d67d26581");
    // The file name comes from the configuration, and the delegate callback above handles create,
    // open and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told about changes only in these three tables.
    return new InvalidationTracker(this, "Bookmark","NewsListItem","CacheDetails");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Bookmark`");
      _db.execSQL("DELETE FROM `NewsListItem`");
      _db.execSQL("DELETE FROM `CacheDetails`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends. VACUUM cannot run inside a transaction, so
      // it is skipped when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppDatabase.BookmarksLocalDao bookmarksDao() {
    // Fast path without locking; the second null check inside `synchronized` stops two threads
    // from each creating a DAO.
    if (_bookmarksLocalDao != null) {
      return _bookmarksLocalDao;
    } else {
      synchronized(this) {
        if(_bookmarksLocalDao == null) {
          _bookmarksLocalDao = new AppDatabaseBookmarksLocalDao_Impl(this);
        }
        return _bookmarksLocalDao;
      }
    }
  }

  @Override
  public AppDatabase.NewsCacheLocalDao newsCacheDao() {
    if (_newsCacheLocalDao != null) {
      return _newsCacheLocalDao;
    } else {
      synchronized(this) {
        if(_newsCacheLocalDao == null) {
          _newsCacheLocalDao = new AppDatabaseNewsCacheLocalDao_Impl(this);
        }
        return _newsCacheLocalDao;
      }
    }
  }

  @Override
  public AppDatabase.CacheDetailsDao cacheDetailsDao() {
    if (_cacheDetailsDao != null) {
      return _cacheDetailsDao;
    } else {
      synchronized(this) {
        if(_cacheDetailsDao == null) {
          _cacheDetailsDao = new AppDatabaseCacheDetailsDao_Impl(this);
        }
        return _cacheDetailsDao;
      }
    }
  }
}
