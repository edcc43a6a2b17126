/*
 * Fetches filtered news pages and posts read-count increments through ApiRequests, turning each
 * asynchronous Retrofit reply into a call on the listener given at construction. Both requests
 * share that one listener and keep no other state, so results arrive only through its callbacks
 * and nothing is returned to the caller. A news request reports either the parsed list or a
 * failure. An increment reports only a successful count and otherwise stays silent.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsViewsResponse;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeTabRepository implements MVPContract.HomeTabRepository {

    private static final String TAG = "HomeTabRepository";
    /**
     * Receives every result from both requests; it is set once in the constructor and never
     * replaced.
     */
    private MVPContract.HomeTapRepoListener listener;

    public HomeTabRepository(MVPContract.HomeTapRepoListener listener) {
        this.listener = listener;
    }


    /**
     * Loads news filtered by category, source and language from the given page cursor, then
     * reports either the list or a failure.
     */
    @Override
    public void getCustomNews(String categories, String sources, String langs, String page) {
        ApiRequests.getCustomNews(categories, sources, langs, page, new Callback<NewsList>() {
            @Override
            public void onResponse(@NonNull Call<NewsList> call, @NonNull Response<NewsList> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onGetNewsFinished(response.body());
                }
                else {
                    // An error reply or an empty body passes null instead of a Throwable, so a
                    // listener can tell it apart from a transport failure, which passes the
                    // exception itself.
                    listener.onGetNewsFailure(null);
                    Log.d(TAG, "onResponse2: " + response.code() + response.message());
                }

            }

            @Override
            public void onFailure(@NonNull Call<NewsList> call, @NonNull Throwable t) {
                listener.onGetNewsFailure(t);
                Log.d(TAG, "onFailure2: " + t);
            }
        });
    }

    @Override
    public void postReadIncrement(NewsIncrementPost newsIncrement) {
        // Only a 2xx reply with a body reaches the listener, carrying the updated view count;
        // error replies and transport failures are dropped without any callback.
        ApiRequests.postIncrementViews(newsIncrement, new Callback<NewsViewsResponse>() {
            @Override
            public void onResponse(@NonNull Call<NewsViewsResponse> call, @NonNull Response<NewsViewsResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onCounterIncremented(response.body().getViews());
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewsViewsResponse> call, @NonNull Throwable t) {

            }
        });
    }
}
