/*
 * Application subclass that sets up process-wide state when the app starts. onCreate stores the
 * object in a static field, builds the Room database with a migration from schema 2 to 3, and
 * loads the dark-theme flag from SettingsManager. Other code reaches the database and the flag
 * through getInstance(), which returns null until onCreate has run. The flag lives only in memory:
 * setIsNightModeEnabled does not persist it, so the stored preference must be written separately.
 */
package kg.avisa.allnews;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.services.AppDatabase;

public class CustomApplication extends Application {

    private AppDatabase database;
    public static CustomApplication instance;
    private boolean isNightModeEnabled = false;

    /**
     * Room checks the schema it opens against the entity definitions, so the column names, types,
     * NOT NULL clauses and defaults created here must match those entities exactly.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE newsListItem (" +
                    "id INTEGER DEFAULT 0 not null, " +
                    "title TEXT, " +
                    "short_description TEXT, " +
                    "link TEXT, " +
                    "pub_date TEXT, " +
                    "views_amount INTEGER DEFAULT 0 not null, " +
                    "categories TEXT, " +
                    "files TEXT, " +
                    "videos TEXT, " +
                    "source TEXT, " +
                    "pubDateLong INTEGER DEFAULT 0 not null, " +
                    "PRIMARY KEY(id))");
            database.execSQL("CREATE TABLE cacheDetails (" +
                    "id INTEGER DEFAULT 0 not null, " +
                    "visiblePosition INTEGER DEFAULT 0 not null, " +
                    "nextCursor TEXT, " +
                    "PRIMARY KEY(id))");
        }
    };

    @Override
    public void onCreate() {
        instance = this;
        // Only the 2→3 migration is registered, so an upgrade from any other stored version has no
        // migration path and Room fails when the database is opened.
        database = Room.databaseBuilder(this, AppDatabase.class, "database").addMigrations(MIGRATION_2_3).build();
        isNightModeEnabled = SettingsManager.getDarkTheme(this);
        super.onCreate();
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setIsNightModeEnabled(boolean nightModeEnabled) {
        isNightModeEnabled = nightModeEnabled;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can be loaded by the time
        // onCreate uses them.
        MultiDex.install(this);
    }
}
