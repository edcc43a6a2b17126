/*
 * Keeps bookmarks in a standalone SQLite database named "bookmark", with one table of the same
 * name, through a SQLiteOpenHelper. Call openConnection before any insert, update or delete,
 * because those methods use the db field it sets, and call closeConnection afterwards. Each row
 * flattens the bookmark and its nested news fields into columns. The source columns and file_url
 * are filled with fixed values, not with data from the bookmark.
 */
package kg.avisa.allnews.repos;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kg.avisa.allnews.models.Bookmark;

public class BookmarksLocalRepo_redundant extends SQLiteOpenHelper {

    SQLiteDatabase db;
    Context context;

    public BookmarksLocalRepo_redundant(Context context) {
        // Opens at version 1 with no cursor factory. onUpgrade does nothing, so raising the
        // version would leave the existing table as it is.
        super(context, "bookmark", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. id is the primary key, so a second
        // row with the same id is rejected.
        db.execSQL("CREATE TABLE bookmark(id INT PRIMARY KEY, date VARCHAR,news_id INT,source_id INT," +
                "source_name VARCHAR,source_logo VARCHAR, title VARCHAR(255), short_description TEXT," +
                " link VARCHAR(1024), created_date VARCHAR, views_amount INT, file_url VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openConnection() {
        db = this.getWritableDatabase();
    }

    public void closeConnection() {
        db.close();
    }

    /**
     * b.getNews() must be non-null, because every news column reads from it.
     */
    public void insertBookmark(Bookmark b) {
        ContentValues values = new ContentValues();
        values.put("id", b.getId());
        values.put("date", b.getDate());
        values.put("news_id", b.getNews().getNewsId());
        // TODO: pull all source info
        values.put("source_id", 1);
        values.put("source_name", "Sputnik.kg");
        values.put("source_logo", "logo");
        values.put("title", b.getNews().getTitle());
        values.put("short_description", b.getNews().getShort_description());
        values.put("link", b.getNews().getLink());
        values.put("created_date", b.getNews().getCreated_date());
        values.put("views_amount", b.getNews().getViews_amount());
        values.put("file_url", "file_url");
        // SQLiteDatabase.insert returns -1 when the row is rejected, for example on a duplicate
        // id, and that result is not checked here.
        db.insert("bookmark", null, values);
    }

    public void updateBookmark(Bookmark b) {
        ContentValues values = new ContentValues();
        values.put("id", b.getId());
        values.put("date", b.getDate());
        values.put("news_id", b.getNews().getNewsId());
        // TODO: get all source info
        values.put("source_id", 1);
        values.put("source_name", "Sputnik.kg");
        values.put("source_logo", "logo");
        values.put("title", b.getNews().getTitle());
        values.put("short_description", b.getNews().getShort_description());
        values.put("link", b.getNews().getLink());
        values.put("created_date", b.getNews().getCreated_date());
        values.put("views_amount", b.getNews().getViews_amount());
        values.put("file_url", "file_url");
        // Matches the row by the id written into the where clause. Every column, including id, is
        // overwritten with the bookmark's current values.
        db.update("bookmark", values, "id = " + b.getId(), null);
    }

    public boolean deleteNews(Integer id) {
        // Returns true only if at least one row had that id. A null id throws on toString before
        // any query runs.
        return db.delete("bookmark", "id = " + id.toString(), null) > 0;
    }

    public void deleteAllNews() {
        // Empties the table but keeps its schema.
        db.execSQL("DELETE FROM bookmark");
    }
}
