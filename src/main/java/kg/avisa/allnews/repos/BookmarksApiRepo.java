package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This repo is in charge of the endpoints that list and delete a user's bookmarks.
 */
public class BookmarksApiRepo implements MVPContract.BookmarkRepository {

    /**
     * token is the user id. Any failed fetch hands the listener null, which makes the presenter
     * read the local database instead.
     */
    @Override
    public void getBookmarks(String token, MVPContract.BookmarksApiFinishedListener listener) {
        ApiRequests.getBookmarks(token, new Callback<ArrayList<Bookmark>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Bookmark>> call, @NonNull Response<ArrayList<Bookmark>> response) {
                Log.d("BookmarksApiRepo", "onResponse: " + response.code());
                listener.onBookmarkGetFinished(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Bookmark>> call, @NonNull Throwable t) {
                t.printStackTrace();
                listener.onBookmarkGetFinished(null);
            }
        });
    }

    /**
     * onBookmarkDeleted fires only for a 2xx.
     */
    @Override
    public void deleteBookmark(int userId, Bookmark bookmark, MVPContract.BookmarksApiFinishedListener listener) {
        ApiRequests.deleteBookmark(userId, bookmark.getId(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.d("BookmarksApiRepo", "onResponse: " + response.code());
                if (response.isSuccessful()) {
                    listener.onBookmarkDeleted(bookmark);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
