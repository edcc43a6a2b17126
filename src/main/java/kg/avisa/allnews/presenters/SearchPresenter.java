/*
 * Runs the search screen: top news and paged search requests go to a SearchFragmentRepo built
 * around this presenter, and their results or failures are forwarded to the view when one is set.
 * Bookmarks are saved through a new BookmarksSaveRepo for each request, and read counts are posted
 * through the search repository.
 */
package kg.avisa.allnews.presenters;

import java.util.ArrayList;

import kg.avisa.allnews.models.BookmarkPost;
import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.repos.BookmarksSaveRepo;
import kg.avisa.allnews.repos.SearchFragmentRepo;

public class SearchPresenter implements MVPContract.SearchPresenter,
        MVPContract.SearchFragmentRepoListener,
        MVPContract.BookmarksSaveFinishedListener {

    private static final String TAG = "SearchPresenter";
    /**
     * May be null; each callback checks it first, so results that arrive with no view are dropped.
     */
    private MVPContract.SearchView view;
    private MVPContract.SearchFragmentRepo repository;

    public SearchPresenter(MVPContract.SearchView view) {
        this.view = view;
        repository = new SearchFragmentRepo(this);
    }

    @Override
    public void getTopNews() {
        repository.getTopNews();
    }

    @Override
    public void onGetTopNewsFinished(ArrayList<NewsListItem> newsListItems) {
        if (view != null) view.inflateTopNews(newsListItems);
    }

    @Override
    public void onGetTopNewsFailure() {
        if (view != null) view.onTopNewsFailure();
    }

    @Override
    public void searchNews(String query, int page) {
        // query and page are passed through unchanged, with no trimming or page check.
        repository.searchNews(query, page);
    }

    @Override
    public void onGetNewsFinished(NewsList newsList) {
        if (view != null) view.inflateSearchResults(newsList);
    }

    @Override
    public void onGetNewsFailure(Throwable t) {
        // The Throwable is dropped; the view learns only that the search failed.
        if (view != null) view.onInflateSearchFailure();
    }

    @Override
    public void postBookmark(int newsID, int userID) {
        BookmarksSaveRepo repositorySave = new BookmarksSaveRepo();
        // userID is passed twice, on its own and inside BookmarkPost. The result comes back
        // through onBookmarkUpdated.
        repositorySave.postBookmark(userID, new BookmarkPost(newsID, userID), this);
    }

    @Override
    public void onBookmarkUpdated() {
        if (view != null) view.bookmarkPosted();
    }

    @Override
    public void postReadIncrement(String newsID, String deviceID) {
        // This class implements no counter callback, unlike the home feed presenter's
        // onCounterIncremented.
        NewsIncrementPost post = new NewsIncrementPost(newsID, deviceID);
        repository.postReadIncrement(post);
    }
}
