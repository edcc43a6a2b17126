/*
 * Declares the contracts between screens, presenters and repositories, grouped by screen:
 * authorization, startup, home feed, categories, search, bookmarks and settings. For a screen, a
 * View interface receives finished results, a Presenter interface takes user requests, a Repo
 * interface does the remote or local work, and a Listener interface carries repository outcomes
 * back. In the presenters here, one class implements both the Presenter and the Listener side and
 * forwards each Listener call to the matching View method. Some repositories take their listener
 * at construction, others on each call.
 */
package kg.avisa.allnews.presenters;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.models.BookmarkPost;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.GuestUserPost;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.LanguageSourcesList;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.NotificationSettings;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.models.User;

public interface MVPContract {
    /**
     * Implemented by AuthorizationPresenter; user ids arrive as strings and are parsed before they
     * reach AuthorizationRepo, which takes an int.
     */
    interface AuthorizationPresenter{
        void authorization(Login login);
        void setFavoriteCategories(String userID, ArrayList<CategoryListItem> markedCategories);
        void getSources();
        void sendDisabledSourcesToServer(String token, ArrayList<Source> disabledSources);
    }

    /**
     * Each method here matches a listener callback of the same name except onLoginFinished, which
     * is fed by onServerLoginFinished. The listener's Throwable and its favourite-post flag are
     * dropped on the way to the view.
     */
    interface AuthorizationView {
        void onLoginFinished(User user);
        void onLoginFailure();
        void onGuestFinished(GuestUser user);
        void onFavoriteCategoriesPosted();
        void onFavoriteCategoriesFailure();
        void onSetSourcesResult(boolean result);
        void onSourcesFinished(ArrayList<Source> sources);
        void onSourcesFailed();

    }

    /**
     * Takes the already converted forms: an int user id and the id-only CategoriesPost and
     * SourcesPost bodies.
     */
    interface AuthorizationRepo {
        void authorization(Login login);
        void postFavoriteCategory(int userId, CategoriesPost post);
        void getSources();
        void sendDisabledSourcesToServer(String token, SourcesPost post);
    }

    /**
     * Receives sources grouped per language as LanguageSourcesList, the same type
     * SettingsRepoListener.onGetSortedSourcesFinished carries.
     */
    interface SourceView{
        void onGetDataFailure();
        void onSetSourcesResult(boolean result);
        void onGetSortedSourcesFinished(ArrayList<LanguageSourcesList> sources);
    }

    /**
     * Implemented by AuthorizationPresenter and passed to AuthorizationRepo's constructor, so the
     * repo has one fixed listener.
     */
    interface AuthorizationListener {
        void onServerLoginFinished(User user);
        void onGuestFinished(GuestUser user);
        void onLoginFailure(Throwable t);
        void onFavoriteCategoriesPosted(boolean result);
        void onSetSourcesResult(boolean result);
        void onFavoriteCategoriesFailure();
        void onSourcesFinished(ArrayList<Source> sources);
        void onSourcesFailed();
    }

    interface HomeTabView{
        void inflateUserFeed(NewsList newsList);
        void onGetNewsFailure();
        void bookmarkPosted();
        void onCounterIncremented(String counter);

    }

    /**
     * Categories, sources and languages arrive as the joined id strings built by
     * HomeTabPresenter.getQuery, and page is passed through unchanged as a string.
     */
    interface HomeTabRepository {
        void getCustomNews(String categories, String sources, String langs, String page);
        void postReadIncrement(NewsIncrementPost post);
    }

    /**
     * Implemented by HomeTabPresenter, which hands itself to the repository at construction.
     */
    interface HomeTapRepoListener{
        void onGetNewsFinished(NewsList newsList);

        void onCounterIncremented(String counter);

        void onGetNewsFailure(Throwable t);
    }

    /**
     * cacheNewsList and getNewsCache go to the local cache; the other request methods go to the
     * server repository or to a bookmark save repository.
     */
    interface HomeTabPresenter {

        void getCustomNews(ArrayList<CategoryListItem> categories, ArrayList<Source> sources, ArrayList<Language> languages, String page);
        void postBookmark(int newsID, int userID);
        void postReadIncrement(String newsID, String deviceID);
        void cacheNewsList(ArrayList<NewsListItem> list);

        void onDestroy();

        LiveData<CacheDetails> getNewsCache();
    }

    interface CategoriesPresenter{
        void getCategoriesApi();
        void setFavoriteCategories(String userID, ArrayList<CategoryListItem> markedCategories);
    }

    interface CategoriesView{
        void initRecyclerView(ArrayList<CategoryListItem> list);
        void onFailure();
        void onFavoriteCategoriesPosted();
        void onFavoriteCategoriesFailure();
    }
    /**
     * postFavoriteCategory takes the id already parsed to an int and a body holding only the
     * chosen category ids.
     */
    interface CategoriesRepo {
        void getCategories();
        void postFavoriteCategory(int id, CategoriesPost post);
    }

    interface CategoriesRepoListener{
        void onCategoriesFinished(ArrayList<CategoryListItem> categoryListItems);
        void onCategoriesFailure(Throwable t);
        void onFavoriteCategoriesPosted(boolean result);
        void onFavoriteCategoriesFailure();
    }

    interface SearchView{

        void inflateTopNews(ArrayList<NewsListItem> items);

        void inflateSearchResults(NewsList newsList);

        void onTopNewsFailure();

        void onInflateSearchFailure();

        void bookmarkPosted();
    }

    /**
     * postBookmark and postReadIncrement mirror HomeTabPresenter's, so both screens save bookmarks
     * and count reads the same way.
     */
    interface SearchPresenter{
        void getTopNews();
        void searchNews(String query, int page);
        void postBookmark(int newsID, int userID);
        void postReadIncrement(String newsID, String deviceID);
    }

    /**
     * Page is an int here, while the home feed repository takes it as a string.
     */
    interface SearchFragmentRepo{
        void getTopNews();
        void searchNews(String query, int page);
        void postReadIncrement(NewsIncrementPost post);
    }

    /**
     * Top news arrives as a bare item list and search results as a NewsList; only the search
     * failure carries a Throwable.
     */
    interface SearchFragmentRepoListener {
        void onGetTopNewsFailure();

        void onGetTopNewsFinished(ArrayList<NewsListItem> newsListItems);

        void onGetNewsFinished(NewsList newsList);

        void onGetNewsFailure(Throwable t);
    }

    interface BookmarksView{

        void onBookmarkDeleted(Bookmark bookmark);

        void initRecyclerView(ArrayList<Bookmark> items);

    }

    interface BookmarksPresenter {
        void getBookmarksFromApi(String token);
        void deleteApiBookmark(int userId, Bookmark bookmark);
    }

    /**
     * Passed on each call to BookmarkRepository rather than at construction, so each request names
     * where its result goes.
     */
    interface BookmarksApiFinishedListener{
        void onBookmarkGetFinished(ArrayList<Bookmark> bookmarkItems);
        void onBookmarkDeleted(Bookmark bookmark);
    }

    /**
     * It declares no failure method, so only a finished save can be reported through it.
     */
    interface BookmarksSaveFinishedListener{
        void onBookmarkUpdated();
    }

    interface BookmarkRepository {
        void getBookmarks(String token, BookmarksApiFinishedListener listener);
        void deleteBookmark(int userId, Bookmark bookmark, BookmarksApiFinishedListener listener);
    }

    /**
     * userId is given both on its own and inside the post body.
     */
    interface BookmarkSaveRepository{
        void postBookmark(int userId, BookmarkPost post, BookmarksSaveFinishedListener listener);
    }

    interface StartupCategoriesView{
        void inflateLanguages(ArrayList<Language> languages);
        void inflateCategories(ArrayList<CategoryListItem> categories);
        void onLangsFailure();
        void onCategoriesFailure();
    }

    /**
     * getCategoriesForLanguages takes the language ids already joined into one string, while the
     * presenter method takes Language objects.
     */
    interface StartupCategoriesRepo{
        void getLanguages();
        void getCategoriesForLanguages(String ids);
    }

    interface StartupCategoriesRepoListener{
        void onLanguagesFinished(ArrayList<Language> languages);
        void onLanguagesFailure();
        void onCategoriesFinished(ArrayList<CategoryListItem> items);
        void onCategoriesFailure();
    }

    interface StartupCategoriesPresenter{
        void getLanguages();
        void getCategoriesForLanguages(ArrayList<Language> langs);
    }

    interface StartupView{
        void onGuestFinished(GuestUser user);
        void onLoginFinished(User user);
        void onLoginFailure();
        void onFavoriteCategoriesPosted();
        void onFavoriteCategoriesFailure();
        void onSetSourcesResult(boolean result);
        void onSourcesFinished(ArrayList<Source> sources);
        void onSourcesFailed();
    }

    /**
     * Has the same four methods as AuthorizationPresenter plus guestLogin.
     */
    interface StartupActivityPresenter{
        void authorization(Login login);
        void setFavoriteCategories(String userID, ArrayList<CategoryListItem> markedCategories);
        void getSources();
        void sendDisabledSourcesToServer(String token, ArrayList<Source> disabledSources);
        void guestLogin(GuestUserPost guestUser);
    }

    /**
     * Unlike AuthorizationRepo, authorization and guestLogin take a listener on each call; the
     * other methods take none.
     */
    interface StartupRepo{
        void authorization(Login login, StartupRepoListener listener);
        void guestLogin(GuestUserPost guest, StartupRepoListener listener);
        void postFavoriteCategory(int userId, CategoriesPost post);
        void getSources();
        void sendDisabledSourcesToServer(String token, SourcesPost post);
    }

    /**
     * Declares the same eight callbacks as AuthorizationListener.
     */
    interface StartupRepoListener {
        void onServerLoginFinished(User user);
        void onGuestFinished(GuestUser user);
        void onLoginFailure(Throwable t);
        void onFavoriteCategoriesPosted(boolean result);
        void onSetSourcesResult(boolean result);
        void onFavoriteCategoriesFailure();
        void onSourcesFinished(ArrayList<Source> sources);
        void onSourcesFailed();
    }

    interface SettingsView {
        void showNotificationSettings(NotificationSettings notificationSettings);

        void onGetNotificationSettingsFailure();

        void onPatchNotificationSettingsFailure();


    }

    /**
     * patchNotificationSettings and setDisabledSources take no token, whereas the repository
     * versions below take one.
     */
    interface SettingsPresenter {
        void getNotificationSettings(String token);

        void patchNotificationSettings(NotificationSettings notificationSettings);

        void getSortedSources();

        void setDisabledSources(ArrayList<Source> disabledSources);
    }

    interface SettingsRepository {
        void getNotificationSettings(String token);

        void patchNotificationSettings(String token, NotificationSettings notificationSettings);

        void getSortedSources();

        void disabledSources(String token, SourcesPost disabledSources);

    }

    /**
     * Declares no callback for patching, while SettingsView has
     * onPatchNotificationSettingsFailure.
     */
    interface SettingsRepoListener {
        void onGetNotificationSettings(NotificationSettings notificationSettings);

        void onGetNotificationSettingsFailure();

        void onGetSortedSourcesFinished(ArrayList<LanguageSourcesList> sources);

        void onGetSortedSourcesFailure();

        void onSetSourcesResult(boolean result);


    }
}
