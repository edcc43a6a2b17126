/*
 * Builds the user's news feed request and keeps an offline copy of it. Selected categories,
 * sources and languages are each turned into an id string by getQuery and sent with the page to
 * the server repository. The listener callbacks pass the result to inflateUserFeed, or the failure
 * to onGetNewsFailure, on the view. Bookmarks and read counters are posted separately, and a local
 * repository stores the last news list and its cache details, read back as LiveData.
 */
package kg.avisa.allnews.presenters;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;

import kg.avisa.allnews.models.BookmarkPost;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.repos.BookmarksSaveRepo;
import kg.avisa.allnews.repos.HomeTabLocalRepo;
import kg.avisa.allnews.repos.HomeTabRepository;

public class HomeTabPresenter implements MVPContract.HomeTabPresenter,
        MVPContract.HomeTapRepoListener,
        MVPContract.BookmarksSaveFinishedListener {
    private MVPContract.HomeTabRepository serverRepo;
    private MVPContract.HomeTabView view;
    private HomeTabLocalRepo localRepo;

    public HomeTabPresenter(MVPContract.HomeTabView view) {
        this.view = view;
        serverRepo = new HomeTabRepository(this);
        localRepo = new HomeTabLocalRepo();
    }

    @Override
    public void getCustomNews(ArrayList<CategoryListItem> categories, ArrayList<Source> sources, ArrayList<Language> languages, String page) {
        // The ArrayList<Queryable> copies compile because CategoryListItem, Source and Language
        // implement Queryable. Each list becomes one id string: categories 3 and 7 give "3|7", and
        // an empty selection gives "0".
        String cats = getQuery(new ArrayList<Queryable>(categories));
        String src = getQuery(new ArrayList<Queryable>(sources));
        String langs = getQuery(new ArrayList<Queryable>(languages));
        serverRepo.getCustomNews(cats, src, langs, page);
    }

    @Override
    public void postBookmark(int newsID, int userID) {
        // A new save repository is created for each bookmark, with this presenter as its listener,
        // so a finished save lands in onBookmarkUpdated.
        BookmarksSaveRepo repositorySave = new BookmarksSaveRepo();
        repositorySave.postBookmark(userID, new BookmarkPost(newsID, userID), this);
    }

    @Override
    public void postReadIncrement(String newsID, String deviceID) {
        NewsIncrementPost post = new NewsIncrementPost(newsID, deviceID);
        serverRepo.postReadIncrement(post);
    }

    @Override
    public void onGetNewsFinished(NewsList newsList) {
        view.inflateUserFeed(newsList);
    }

    @Override
    public void onGetNewsFailure(Throwable t) {
        view.onGetNewsFailure();
    }

    @Override
    public void onBookmarkUpdated() {
        if (view != null) view.bookmarkPosted();
    }

    @Override
    public void onCounterIncremented(String counter) {
        if (view != null) view.onCounterIncremented(counter);
    }

    public void cacheNewsList(ArrayList<NewsListItem> list) {
        localRepo.updateNewsCache(list);
    }

    public void saveCacheDetails(CacheDetails details) {
        localRepo.saveCacheDetails(details);
    }

    @Override
    public LiveData<CacheDetails> getNewsCache() {
        return localRepo.getNewsCache();
    }

    // Joins the ids with "|", or returns "0" when the list is empty
    private String getQuery(ArrayList<Queryable> items) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            query.append(items.get(i).getId());
            if (i != items.size() - 1) query.append("|");
        }
        if (query.toString().equals("")) query.append("0");
        return query.toString();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Any item whose id should appear in a feed query implements this; getId supplies the number
     * that getQuery writes.
     */
    public interface Queryable{ int getId();}
}
