/*
 * Loads and updates user settings on the server: the language-grouped source list, the set of
 * disabled sources and the notification settings. Each method forwards to ApiRequests with a
 * Retrofit callback and reports to the one listener held from construction. Calls that take a
 * token pass it unchanged to ApiRequests, and this class neither stores nor checks it. Reading and
 * patching notification settings report through the same pair of listener callbacks.
 */
package kg.avisa.allnews.repos;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.LanguageSourcesList;
import kg.avisa.allnews.models.NotificationSettings;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsRepo implements MVPContract.SettingsRepository {

    private static final String TAG = "SourcesApiRepo";
    /**
     * Shared by the callbacks of all four requests.
     */
    private MVPContract.SettingsRepoListener listener;

    public SettingsRepo(MVPContract.SettingsRepoListener listener) {
        this.listener = listener;
    }


    @Override
    public void getSortedSources() {
        // A 2xx reply's body goes to onGetSortedSourcesFinished as it is. Any other reply and any
        // transport failure call onGetSortedSourcesFailure with no detail.
        ApiRequests.getSortedSources(new Callback<ArrayList<LanguageSourcesList>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<LanguageSourcesList>> call,
                                   @NonNull Response<ArrayList<LanguageSourcesList>> response) {
                if(response.isSuccessful() && response != null) {
                    listener.onGetSortedSourcesFinished(response.body());

                }
                else {
                    listener.onGetSortedSourcesFailure();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<LanguageSourcesList>> call, @NonNull Throwable t) {
                listener.onGetSortedSourcesFailure();
            }
        });
    }

    @Override
    public void disabledSources(String token, SourcesPost sourcesPost) {
        // The outcome collapses to one boolean: true only for a 2xx reply, and false for an error
        // reply or a transport failure, so the listener sees no status code or cause.
        ApiRequests.disabledSources(token, sourcesPost, new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                listener.onSetSourcesResult(response.isSuccessful());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                listener.onSetSourcesResult(false);
            }
        });
    }

    /**
     * Fetches the notification settings. An error reply and a transport failure both reach
     * onGetNotificationSettingsFailure.
     */
    @Override
    public void getNotificationSettings(String token) {
        ApiRequests.getNotificationSettings(token, new Callback<NotificationSettings>() {
            @Override
            public void onResponse(@NonNull Call<NotificationSettings> call, @NonNull Response<NotificationSettings> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onGetNotificationSettings(response.body());
                } else listener.onGetNotificationSettingsFailure();
            }

            @Override
            public void onFailure(@NonNull Call<NotificationSettings> call, @NonNull Throwable t) {
                listener.onGetNotificationSettingsFailure();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void patchNotificationSettings(String token, NotificationSettings notificationSettings) {
        // A successful patch is reported through onGetNotificationSettings with the settings the
        // server returns, the same callback a fetch uses, so the listener refreshes from the
        // stored values either way. An error reply or a reply without a body reaches
        // onGetNotificationSettingsFailure.
        ApiRequests.patchNotificationSettings(token, notificationSettings, new Callback<NotificationSettings>() {
            @Override
            public void onResponse(@NonNull Call<NotificationSettings> call, @NonNull Response<NotificationSettings> response) {
                if(response.isSuccessful() && response.body() != null) {
                    listener.onGetNotificationSettings(response.body());
                } else listener.onGetNotificationSettingsFailure();
            }

            @Override
            public void onFailure(@NonNull Call<NotificationSettings> call, @NonNull Throwable t) {
                // As for the fetch, an error reply and a transport failure both report failure.
                listener.onGetNotificationSettingsFailure();
                t.printStackTrace();
            }
        });
    }

}
