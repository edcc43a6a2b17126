/*
 * Stores categories in a standalone SQLite database named "categories" through a SQLiteOpenHelper.
 * Call openConnection before insertData, updateData, deleteAll or getData, because they all use
 * the db field it sets, and call closeConnection afterwards.
 */
package kg.avisa.allnews.repos;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kg.avisa.allnews.models.CategoryListItem;

public class CategoriesLocalRepo extends SQLiteOpenHelper {
    SQLiteDatabase db;

    public CategoriesLocalRepo(Activity activity) {
        // Opens at version 1. onUpgrade is empty, so a version bump leaves the existing schema
        // unchanged.
        super(activity, "categories", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. id is the primary key, so inserting
        // an existing category id is rejected for that row.
        db.execSQL("CREATE TABLE categories(id INT PRIMARY KEY , title VARCHAR, image_path TEXT, " +
                "favorite INT, created_date VARCHAR, updated_date VARCHAR)");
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

    public void insertData(CategoryListItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getCategoryId());
        values.put("title", item.getTitle());
        values.put("image_path", item.getImageUrl());
        // The favourite flag goes into an INT column, and SQLite stores a Boolean put into
        // ContentValues as 1 or 0.
        values.put("favorite", item.getIs_favorite());
        values.put("created_date", item.getCreatedDate());
        values.put("updated_date", item.getUpdatedDate());
        db.insert("categories", null, values);
    }

    public void updateData(CategoryListItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getCategoryId());
        values.put("title", item.getTitle());
        values.put("image_path", item.getImageUrl());
        values.put("favorite", item.getIs_favorite());
        values.put("created_date", item.getCreatedDate());
        values.put("updated_date", item.getUpdatedDate());
        // Rows are matched by the category id written into the where clause.
        db.update("categories", values, "id = " + item.getCategoryId(), null);
    }

    public void deleteAll() {
        db.execSQL("DELETE FROM categories");
    }

    public Cursor getData() {
        // The caller owns the returned Cursor and must close it. The cursor reads from the open
        // db, so finish reading before calling closeConnection.
        return db.rawQuery("SELECT * FROM categories", null);
    }
}
