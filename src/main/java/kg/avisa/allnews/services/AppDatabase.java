/*
 * Room database holding local bookmarks, cached news items and a cache-details record, with one
 * DAO interface per table. Version 3 with no exported schema; changing any entity class requires
 * raising the version number.
 */
package kg.avisa.allnews.services;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.NewsListItem;

@Database(entities = {Bookmark.class, NewsListItem.class, CacheDetails.class}, version = 3, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BookmarksLocalDao bookmarksDao();

    public abstract NewsCacheLocalDao newsCacheDao();

    public abstract CacheDetailsDao cacheDetailsDao();

    @Dao
    public interface BookmarksLocalDao {

        @Insert
        void insert(Bookmark bookmark);

        @Query("SELECT * FROM bookmark")
        List<Bookmark> getLocalBookmarks();

        @Query("SELECT * FROM bookmark WHERE id = :id")
        Bookmark getBookmarkById(int id);

        @Delete
        void delete(Bookmark bookmark);
    }

    @Dao
    public interface NewsCacheLocalDao {

        @Insert
        void insert(NewsListItem newsListItem);

        /**
         * Returns the newest items first by pubDateLong; an empty table yields an empty list.
         */
        @Query("SELECT * FROM newsListItem ORDER BY pubDateLong DESC")
        List<NewsListItem> getLocalCache();

        @Query("SELECT * FROM newsListItem WHERE id = :id")
        NewsListItem getNewsItemById(int id);

        /**
         * Removes every cached news item in one statement.
         */
        @Query("DELETE FROM newsListItem")
        void nukeLocalCache();

        @Delete
        void delete(NewsListItem newsListItem);
    }

    @Dao
    public interface CacheDetailsDao {
        @Insert
        void insert(CacheDetails cacheDetails);

        @Query("DELETE FROM CacheDetails")
        void nukeTable();


        /**
         * Returns one CacheDetails object: only the first row read when the table holds several,
         * and null when it is empty.
         */
        @Query("SELECT * FROM cacheDetails")
        CacheDetails getCacheInfo();
    }
}
