/*
 * Fetches the category list and posts a user's favourite categories through ApiRequests, reporting
 * outcomes to the listener given at construction. A failed category load gives the listener a
 * Throwable: an HttpException for a bad response, or the transport error itself. The favourite
 * post reports only success or failure, with no detail.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CategoriesApiRepo implements MVPContract.CategoriesRepo {
    private static final String TAG = "CategoriesApiRepo";
    private MVPContract.CategoriesRepoListener listener;

    public CategoriesApiRepo(MVPContract.CategoriesRepoListener listener) {
        this.listener = listener;
    }


    @Override
    public void getCategories() {
        ApiRequests.getCategories(new Callback<ArrayList<CategoryListItem>>() {
            @Override
            public void onResponse(Call<ArrayList<CategoryListItem>> call, Response<ArrayList<CategoryListItem>> response) {
                // A non-2xx or an empty body is logged and reported as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    listener.onCategoriesFinished(response.body());
                } else {
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                    // Wrapping the response in HttpException carries the status code through the
                    // same Throwable parameter that network errors use.
                    listener.onCategoriesFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CategoryListItem>> call, Throwable t) {
                // The transport error is passed on unchanged and then printed.
                listener.onCategoriesFailure(t);
                t.printStackTrace();
            }
        });
    }

    @Override
    public void postFavoriteCategory(int userId, CategoriesPost categoriesPost) {
        ApiRequests.postFavoriteCategory(userId, categoriesPost, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The true flag is always passed here; failures go through the separate
                // onFavoriteCategoriesFailure instead.
                if (response.isSuccessful())
                    listener.onFavoriteCategoriesPosted(true);
                else {
                    listener.onFavoriteCategoriesFailure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onFavoriteCategoriesFailure();
                t.printStackTrace();
            }
        });
    }
}
