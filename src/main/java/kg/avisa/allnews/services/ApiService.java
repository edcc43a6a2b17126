/*
 * Declares the HTTP endpoints as a Retrofit interface; ApiRequests turns it into a proxy once, and
 * each method here is called only through its wrappers there. Paths that start with a slash
 * resolve from the host root and drop any path in the base URL, while paths without one are
 * appended to the base URL's own path. The two styles therefore reach the same routes only when
 * the base URL has no path of its own. Bodies are converted by the shared Gson; Call<Void>
 * discards the body, and ResponseBody returns it unparsed.
 */
package kg.avisa.allnews.services;

import java.util.ArrayList;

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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Only this endpoint declares explicit JSON Accept and Content-Type headers; a null query
     * value is omitted from the URL.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/v1/news/")
    Call<NewsList> getCustomNews(@Query("categories") String categories,
                                           @Query("disabled_sources") String sources,
                                           @Query("langs") String langs,
                                           @Query("cursor") String cursor);

    @GET("/v1/top-news/")
    Call<ArrayList<NewsListItem>> getTopNews();

    @GET("/v1/users/languages/")
    Call<ArrayList<Language>> getLanguages();

    @POST("/v1/news/counter/")
    Call<NewsViewsResponse> postIncrementViews(@Body NewsIncrementPost body);

    //category
    @GET("v1/news/category/")
    Call<ArrayList<CategoryListItem>> getCategories();

    @GET("v1/categories/")
    Call<ArrayList<CategoryListItem>> getCategoriesForLanguages(
            @Query("disabled_sources") String disabledSources,
            @Query("langs") String langs);

    /**
     * encoded = true inserts categoryId into the path without percent-encoding, so a value
     * containing a slash or space changes the URL as written.
     */
    @GET("v1/news/category/{category_id}")
    Call<NewsList> getCategoryNews(@Path(value = "category_id", encoded = true) String categoryId,
                                            @Query("page") int cursorId);

    /**
     * The int id is written into the path as its decimal text.
     */
    @POST("/v1/users/{user_id}/bookmark/")
    Call<ResponseBody> postBookmark(@Path(value = "user_id", encoded = true) int userId, @Body BookmarkPost body);


    @GET("v1/users/{user_id}/bookmark")
    Call<ArrayList<Bookmark>> getBookmarks(@Path(value = "user_id", encoded = true) String userId);


    @POST("v1/users/{user_id}/category/")
    Call<Void> postFavoriteCategory(@Path(value = "user_id", encoded = true) int userId, @Body CategoriesPost body);

    @DELETE("/v1/users/{user_id}/bookmark/{bookmark_id}/")
    Call<ResponseBody> deleteBookmark(@Path(value = "user_id", encoded = true) int userId,
                                      @Path(value = "bookmark_id", encoded = true) int bookmarkId);

    @GET("v1/sources/")
    Call<ArrayList<Source>> getAllSources();

    @GET("v2/sources/")
    Call<ArrayList<LanguageSourcesList>> getSortedSources();

    @POST("/v1/users/{user_id}/source/")
    Call<Void> disabledSources(@Path(value = "user_id", encoded = true) String userId, @Body SourcesPost body);


    @POST("/v1/users/login/")
    Call<User> authorization(@Body Login body);

    @POST("/v1/users/guest/")
    Call<GuestUser> guestLogin(@Body GuestUserPost body);


    /**
     * page is declared first, so the query string lists page before q.
     */
    @GET("/v1/search/")
    Call<NewsList> searchNews(@Query("page") int page, @Query("q") String query);

    /**
     * Without encoded = true, the user id on these two endpoints is percent-encoded before it is
     * placed in the path.
     */
    @GET("/v1/users/{user_id}/notification/")
    Call<NotificationSettings> getNotificationSettings(@Path("user_id") String userId);

    @PATCH("/v1/users/{user_id}/notification/")
    Call<NotificationSettings> setNotificationSettings(@Path("user_id") String userId,
                                                       @Body NotificationSettings body);

    @GET("/v1/versions/")
    Call<ArrayList<VersionsPlatform>> getUpdatesInfo();
}
