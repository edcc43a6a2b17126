/*
 * Static facade over the Retrofit ApiService. One shared Gson, OkHttp client and Retrofit instance
 * are built once when the class loads. Each public method creates the matching call and enqueues
 * it with the caller's Callback. Requests run asynchronously off the main thread, and the callback
 * executor hands every onResponse and onFailure to the main looper, so callers may update views
 * directly from their callbacks. Callers never receive the Call object, so these wrappers offer no
 * cancellation; they only rename or reorder arguments before passing them on.
 */
package kg.avisa.allnews.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.models.BookmarkPost;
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
import kg.avisa.allnews.models.NewsViewsResponse;
import kg.avisa.allnews.models.NotificationSettings;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.models.VersionsPlatform;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRequests {

    public static final String TAG = "AppRequests";

    /**
     * Lenient parsing accepts JSON that strict mode rejects, such as unquoted names. Date fields
     * use a year-month-day pattern with no time part. This field must stay above retrofitBuilder
     * because static fields initialise in textual order; placed after it, buildRetrofit would hand
     * a null Gson to the converter factory.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .setDateFormat("yyyy-MM-dd")
            .create();

    private static Retrofit.Builder buildRetrofit() {

        // Bodies carry credentials and user data, so they are logged only where the TAG is set
        // loggable at DEBUG (adb shell setprop log.tag.AppRequests DEBUG).
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(Log.isLoggable(TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Connect and read timeouts are 60 seconds each, so a stalled server reaches onFailure
        // only after up to a minute per phase.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL can be overridden through the api.url system property and otherwise falls
        // back to the built-in default; Retrofit rejects a base URL that does not end with a
        // slash. Posting through a main-looper Handler is what moves every callback onto the UI
        // thread.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("api.url", "https://news-service.example/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    /**
     * The builder, then the Retrofit instance, then the ApiService proxy are created in that order
     * during class initialisation. An error here, such as a malformed base URL, makes loading the
     * class fail.
     */
    private static Retrofit.Builder retrofitBuilder = buildRetrofit();

    private static Retrofit retrofit = retrofitBuilder.build();

    private static ApiService service = retrofit.create(ApiService.class);

    /**
     * The sources argument is sent as the disabled_sources query. Retrofit leaves out any query
     * whose value is null, so a null cursor sends no cursor parameter at all.
     */
    public static void getCustomNews(String categories, String sources, String langs,
                                     String cursor, Callback<NewsList> callback) {
        service.getCustomNews(categories, sources, langs, cursor).enqueue(callback);

    }

    public static void getTopNews(final Callback<ArrayList<NewsListItem>> callback) {
        service.getTopNews().enqueue(callback);
    }

    public static void getLanguages(final Callback<ArrayList<Language>> callback) {
        service.getLanguages().enqueue(callback);
    }

    public static void postIncrementViews(NewsIncrementPost requestBody,
                                          final Callback<NewsViewsResponse> callback) {
        service.postIncrementViews(requestBody).enqueue(callback);
    }

    public static void getCategories(final Callback<ArrayList<CategoryListItem>> callback) {
        service.getCategories().enqueue(callback);
    }

    /**
     * Always sends "0" as disabled_sources alongside the requested languages.
     */
    public static void getCategoriesForLanguages(String language, final Callback<ArrayList<CategoryListItem>> callback) {
        service.getCategoriesForLanguages("0", language).enqueue(callback);
    }

    /**
     * cursorId is sent as the page query.
     */
    public static void getCategoryDetail(String categoryId, int cursorId,
                                         final Callback<NewsList> callback) {
        service.getCategoryNews(categoryId, cursorId).enqueue(callback);
    }

    public static void postBookmark(int userId, BookmarkPost body,
                                    final Callback<ResponseBody> callback) {
        service.postBookmark(userId, body).enqueue(callback);
    }

    public static void getBookmarks(String userId, final Callback<ArrayList<Bookmark>> callback) {
        service.getBookmarks(userId).enqueue(callback);
    }

    public static void postFavoriteCategory(int userId, CategoriesPost body,
                                            final Callback<Void> callback) {
        service.postFavoriteCategory(userId, body).enqueue(callback);
    }

    public static void deleteBookmark(int userId, int bookmarkId, final Callback<ResponseBody> callback) {
        service.deleteBookmark(userId, bookmarkId).enqueue(callback);
    }

    public static void getAllSources(final Callback<ArrayList<Source>> callback) {
        service.getAllSources().enqueue(callback);
    }

    public static void getSortedSources(final Callback<ArrayList<LanguageSourcesList>> callback) {
        service.getSortedSources().enqueue(callback);
    }

    public static void disabledSources(String userId, SourcesPost body,
                                       final Callback<Void> callback) {
        service.disabledSources(userId, body).enqueue(callback);
    }

    public static void authorization(Login login, final Callback<User> callback) {
        service.authorization(login).enqueue(callback);
    }

    public static void guestLogin(GuestUserPost request, Callback<GuestUser> callback) {
        service.guestLogin(request).enqueue(callback);
    }

    /**
     * The service method takes page before query, so the arguments are swapped here;
     * searchNews("bishkek", 2, cb) sends page=2 and q=bishkek.
     */
    public static void searchNews(String query, int cursorId, final Callback<NewsList> callback) {
        service.searchNews(cursorId, query).enqueue(callback);
    }

    public static void getNotificationSettings(String userId, final Callback<NotificationSettings> callback) {
        service.getNotificationSettings(userId).enqueue(callback);
    }

    /**
     * Sent as an HTTP PATCH; the callback receives the settings as the server returns them.
     */
    public static void patchNotificationSettings(String userId, NotificationSettings body,
                                                 final Callback<NotificationSettings> callback) {
        service.setNotificationSettings(userId, body).enqueue(callback);
    }

    public static void getUpdatesInfo(final Callback<ArrayList<VersionsPlatform>> callback) {
        service.getUpdatesInfo().enqueue(callback);
    }
}
