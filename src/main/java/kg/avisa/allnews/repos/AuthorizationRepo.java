/*
 * Wraps the ApiRequests calls for login, favourite-category posting, source loading and
 * disabled-source posting. Each Retrofit callback becomes a call on the one listener given at
 * construction. Every request is asynchronous, so results come back through the listener, not as
 * return values. Source posting reduces every outcome to a boolean, while the other calls have
 * separate success and failure callbacks.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AuthorizationRepo implements MVPContract.AuthorizationRepo {
    private static final String TAG = "AuthorizationRepo";

    private MVPContract.AuthorizationListener listener;

    public AuthorizationRepo(MVPContract.AuthorizationListener listener) {
        this.listener = listener;
    }

    @Override
    public void authorization(Login login) {
        ApiRequests.authorization(login, new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // Only a 2xx with a body reaches onServerLoginFinished. Any other response is
                // logged and reported as a login failure.
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "onResponse: " + response.code() + response.body().getName());
                    listener.onServerLoginFinished(response.body());
                } else {
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                    // Wrapping the response in HttpException lets HTTP errors and network
                    // Throwables reach the listener through the same onLoginFailure path.
                    listener.onLoginFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Network errors, timeouts and body-conversion failures arrive here and are passed
                // on unchanged.
                listener.onLoginFailure(t);
            }
        });
    }

    @Override
    public void postFavoriteCategory(int userId, CategoriesPost categoriesPost) {
        // Only a 2xx reports success. A non-2xx response and a transport failure report failure.
        ApiRequests.postFavoriteCategory(userId, categoriesPost, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful())
                    listener.onFavoriteCategoriesPosted(true);
                else
                    listener.onFavoriteCategoriesFailure();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onFavoriteCategoriesFailure();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void getSources() {
        ApiRequests.getAllSources(new Callback<ArrayList<Source>>() {
            @Override
            public void onResponse(Call<ArrayList<Source>> call, Response<ArrayList<Source>> response) {
                // A 2xx response with no body still goes to onSourcesFinished, so the listener can
                // receive null.
                if (response.isSuccessful()) {
                    listener.onSourcesFinished(response.body());
                } else {
                    listener.onSourcesFailed();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Source>> call, Throwable t) {
                listener.onSourcesFailed();
            }
        });
    }

    @Override
    public void sendDisabledSourcesToServer(String user_id, SourcesPost sourcesPost) {
        ApiRequests.disabledSources(user_id, sourcesPost, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any 2xx gives true and anything else gives false. The listener therefore cannot
                // tell a server rejection from a network error.
                listener.onSetSourcesResult(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A transport failure is reported the same way as a non-2xx response.
                listener.onSetSourcesResult(false);
            }
        });
    }
}
