/*
 * Loads bookmarks from the API first and falls back to a local store. A non-null API list is
 * written to the local repo and shown, while a null list starts a local read whose result arrives
 * in localBookmarksLoaded and is shown instead. Deleting goes through the API repo, and
 * onBookmarkDeleted passes the deleted bookmark on to the view.
 */
package kg.avisa.allnews.presenters;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.repos.BookmarksApiRepo;
import kg.avisa.allnews.repos.BookmarksLocalRepo;

public class BookmarksPresenter implements MVPContract.BookmarksPresenter,
        MVPContract.BookmarksApiFinishedListener,
        BookmarksLocalRepo.BookmarksLocalListener {

    private MVPContract.BookmarksView view;
    private MVPContract.BookmarkRepository repositoryApi;
    private BookmarksLocalRepo repositoryLocal;

    public BookmarksPresenter(MVPContract.BookmarksView view) {
        this.view = view;
        this.repositoryApi = new BookmarksApiRepo();
        this.repositoryLocal = new BookmarksLocalRepo(this);

    }

    /**
     * This presenter is passed as the listener on each call rather than at construction.
     */
    public void getBookmarksFromApi(String token) {
        repositoryApi.getBookmarks(token, this);
    }

    public void deleteApiBookmark(int userId, Bookmark bookmark) {
        repositoryApi.deleteBookmark(userId, bookmark, this);
    }

    @Override
    public void onBookmarkGetFinished(ArrayList<Bookmark> bookmarksItems) {
        // Null, not an empty list, is what selects the local fallback; an empty API list is still
        // cached and shown as empty.
        if (bookmarksItems != null) {
            updateLocalBookmarks(bookmarksItems);
            if (view != null) view.initRecyclerView(bookmarksItems);
        } else
            getBookmarksFromDB();
    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
        if (view != null) {
            view.onBookmarkDeleted(bookmark);
        }
    }

    private void updateLocalBookmarks(ArrayList<Bookmark> bookmarksItems) {
        repositoryLocal.updateAllBookmarks(bookmarksItems);
    }

    private void getBookmarksFromDB() {
        repositoryLocal.getAllBookmarks();
    }

    public void localBookmarksLoaded(List<Bookmark> bookmarks) {
        // Copies into an ArrayList because the view accepts only that type.
        ArrayList<Bookmark> list = new ArrayList<>(bookmarks);
        if (view != null) {
            view.initRecyclerView(list);
        }
    }

    @Override
    public void bookmarksUpdated() {
        Log.d("BookMarks", "bookmarksUpdated: ");
    }

    @Override
    public void bookmarkDeleted() {

    }
}
