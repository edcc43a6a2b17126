/*
 * Reads, fully replaces and deletes bookmarks through the application database's bookmarks DAO.
 * Each operation runs on a background thread via AsyncTask.execute, and the listener is notified
 * from that same background thread when the work is done.
 */
package kg.avisa.allnews.repos;

import android.os.AsyncTask;

import java.util.List;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.services.AppDatabase;

public class BookmarksLocalRepo {

    BookmarksLocalListener listener;

    AppDatabase db;
    AppDatabase.BookmarksLocalDao localDao;


    public BookmarksLocalRepo(BookmarksLocalListener listener) {
        this.listener = listener;
        // The database comes from the application singleton, so every instance shares one
        // database.
        db = CustomApplication.getInstance().getDatabase();
        localDao = db.bookmarksDao();
    }


    public void getAllBookmarks() {
        // The listener is called on a worker thread, not the main thread, so any UI work it does
        // must be posted back to the main thread.
        AsyncTask.execute(() -> {
            List<Bookmark> bookmarks = localDao.getLocalBookmarks();
            listener.localBookmarksLoaded(bookmarks);
        });
    }

    public void updateAllBookmarks(List<Bookmark> bookmarks) {
        AsyncTask.execute(() -> {
            // need to perform the deletion of the previous data
            List<Bookmark> list = localDao.getLocalBookmarks();
            // Old rows are deleted one at a time before the new list is inserted. Each delete and
            // insert is a separate DAO call.
            for (Bookmark bookmark : list) {
                localDao.delete(bookmark);
            }

            for (Bookmark b : bookmarks) {
                localDao.insert(b);
            }
            listener.bookmarksUpdated();
        });
    }

    public void deleteBookmark(Bookmark bookmark) {
        AsyncTask.execute(() -> {
            localDao.delete(bookmark);
            listener.bookmarkDeleted();
        });
    }

    public interface BookmarksLocalListener {
        void bookmarksUpdated();

        void localBookmarksLoaded(List<Bookmark> bookmarks);

        void bookmarkDeleted();
    }
}
