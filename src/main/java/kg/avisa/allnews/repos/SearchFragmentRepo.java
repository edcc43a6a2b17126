/*
 * Runs the search screen's network calls: top news, paged text search and read-count increments,
 * each handed to ApiRequests with a Retrofit callback. Results from the first two go to the
 * listener supplied at construction, while the increment only logs. Top-news failures carry no
 * detail. Search failures carry a Throwable, which is either the transport error or an
 * HttpException built from the error reply.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.NewsViewsResponse;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SearchFragmentRepo implements MVPContract.SearchFragmentRepo {

    private static final String TAG = "SearchFragmentRepo";
    private MVPContract.SearchFragmentRepoListener listener;

    public SearchFragmentRepo(MVPContract.SearchFragmentRepoListener listener) {
        this.listener = listener;
    }

    @Override
    public void getTopNews() {
        // An error reply, including a 2xx reply with no body, and a transport failure both call
        // onGetTopNewsFailure with no argument, so the listener cannot see which one happened.
        ApiRequests.getTopNews(new Callback<ArrayList<NewsListItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<NewsListItem>> call,
                                   @NonNull Response<ArrayList<NewsListItem>> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onGetTopNewsFinished(response.body());
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                }
                else {
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                    listener.onGetTopNewsFailure();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<NewsListItem>> call, @NonNull Throwable t) {
                listener.onGetTopNewsFailure();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void searchNews(String query, int page) {
        // The page number is passed through unchanged and this class keeps no paging state, so
        // each reply is delivered on its own to onGetNewsFinished and the caller tracks which page
        // it asked for.
        ApiRequests.searchNews(query, page, new Callback<NewsList>() {
            @Override
            public void onResponse(@NonNull Call<NewsList> call,
                                   @NonNull Response<NewsList> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onGetNewsFinished(response.body());
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                }
                else {
                    // An error reply or an empty body is logged and reaches onGetNewsFailure, as a
                    // transport failure does.
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                    listener.onGetNewsFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewsList> call, @NonNull Throwable t) {
                // A transport error passes the original Throwable, whereas an error reply is
                // wrapped in HttpException so that its status code stays reachable.
                listener.onGetNewsFailure(t);
                t.printStackTrace();
            }
        });
    }


    @Override
    public void postReadIncrement(NewsIncrementPost newsIncrement) {
        // Unlike the home-tab repository, a successful increment here is only logged and never
        // reaches the listener, and a failure is ignored entirely.
        ApiRequests.postIncrementViews(newsIncrement, new Callback<NewsViewsResponse>() {
            @Override
            public void onResponse(@NonNull Call<NewsViewsResponse> call, @NonNull Response<NewsViewsResponse> response) {
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse: " + response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewsViewsResponse> call, @NonNull Throwable t) {

            }
        });
    }

}
