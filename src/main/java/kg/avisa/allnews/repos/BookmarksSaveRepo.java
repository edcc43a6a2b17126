/*
 * Posts one bookmark for a user through ApiRequests and calls the supplied listener's
 * onBookmarkUpdated only on a 2xx response. A non-2xx response is only logged, and a transport
 * failure only prints its stack trace, so the listener hears nothing in those cases.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import kg.avisa.allnews.models.BookmarkPost;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This repo is in charge of the endpoint that posts bookmarks.
 */
public class BookmarksSaveRepo implements MVPContract.BookmarkSaveRepository {


    @Override
    public void postBookmark(int userId, BookmarkPost bookmarkPost, MVPContract.BookmarksSaveFinishedListener listener) {
        // The listener is passed with each call instead of being stored, so one repo instance can
        // serve several callers.
        ApiRequests.postBookmark(userId, bookmarkPost, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.d("BookmarksSaveRepo", "onResponse: " + response.code() + " " + response.raw());

                if (response.isSuccessful()) {
                    listener.onBookmarkUpdated();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
