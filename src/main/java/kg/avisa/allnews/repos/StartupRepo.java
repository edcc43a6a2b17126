/*
 * Performs sign-in and setup requests: account or guest login, posting favourite categories,
 * loading all sources and sending the disabled sources. Each method forwards to ApiRequests with a
 * Retrofit callback. The two login methods report to a listener passed with the call, while the
 * other three use the listener held from construction. Login failures always carry a Throwable,
 * which is either the transport error or an HttpException wrapping the error reply.
 */
package kg.avisa.allnews.repos;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.GuestUserPost;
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

public class StartupRepo implements MVPContract.StartupRepo {

    private static final String TAG = "StartupRepo";
    /**
     * Used by postFavoriteCategory, getSources and sendDisabledSourcesToServer. The two login
     * methods ignore it and use their own argument instead.
     */
    private MVPContract.StartupRepoListener listener;

    public StartupRepo(MVPContract.StartupRepoListener listener) {
        this.listener = listener;
    }

    @Override
    public void authorization(Login login, MVPContract.StartupRepoListener listener) {
        // The callback reads the listener argument, which shadows the field, so results go to
        // whichever listener the caller passes and not to the one given to the constructor.
        ApiRequests.authorization(login, new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // A non-2xx login reply, or one without a body, is logged and reported through
                // onLoginFailure, as transport errors are.
                if (response.isSuccessful() && response.body() != null) {
                    // Logs the status code and the user's name; the body is known to be present
                    // here because the condition above checks it.
                    Log.d(TAG, "onResponse: " + response.code() + response.body().getName());
                    listener.onServerLoginFinished(response.body());
                } else {
                    Log.d(TAG, "onResponse: " + response.code() + response.message());
                    listener.onLoginFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                listener.onLoginFailure(t);
            }
        });
    }

    /**
     * The listener argument shadows the field here too. Only a 2xx reply with a body is forwarded;
     * any other reply is reported through onLoginFailure.
     */
    @Override
    public void guestLogin(GuestUserPost guestUserPost, MVPContract.StartupRepoListener listener) {
        // A successful guest login is forwarded through onGuestFinished, but its failures share
        // onLoginFailure with account login, so that callback cannot tell the two kinds of login
        // apart.
        ApiRequests.guestLogin(guestUserPost, new Callback<GuestUser>() {
            @Override
            public void onResponse(@NonNull Call<GuestUser> call,
                                   @NonNull Response<GuestUser> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "onResponse: " + response.body());
                    listener.onGuestFinished(response.body());
                } else listener.onLoginFailure(new HttpException(response));
            }

            @Override
            public void onFailure(@NonNull Call<GuestUser> call, @NonNull Throwable t) {
                listener.onLoginFailure(t);
            }
        });
    }

    /**
     * Success is always reported as true. A non-2xx reply and a transport error both reach
     * onFavoriteCategoriesFailure.
     */
    @Override
    public void postFavoriteCategory(int id, CategoriesPost categoriesPost) {
        ApiRequests.postFavoriteCategory(id, categoriesPost, new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if(response.isSuccessful()) {
                    listener.onFavoriteCategoriesPosted(true);
                } else listener.onFavoriteCategoriesFailure();
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                listener.onFavoriteCategoriesFailure();
                t.printStackTrace();
            }
        });
    }


    @Override
    public void getSources() {
        // A 2xx reply's body goes to onSourcesFinished as it is. An error reply and a transport
        // failure both call onSourcesFailed with no detail.
        ApiRequests.getAllSources(new Callback<ArrayList<Source>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Source>> call,
                                   @NonNull Response<ArrayList<Source>> response) {
                if (response.isSuccessful()) {
                    listener.onSourcesFinished(response.body());
                } else listener.onSourcesFailed();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Source>> call, @NonNull Throwable t) {
                listener.onSourcesFailed();
            }
        });
    }

    @Override
    public void sendDisabledSourcesToServer(String token, SourcesPost sourcesPost) {
        // Sends the same request as the settings screen's disabledSources and likewise reduces the
        // outcome to one boolean, true only for a 2xx reply, with a transport failure reported as
        // false.
        ApiRequests.disabledSources(token, sourcesPost, new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                listener.onSetSourcesResult(response.isSuccessful());//в слушатель
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                listener.onSetSourcesResult(false);
            }
        });
    }



}
