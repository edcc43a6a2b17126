/*
 * Connects either a settings screen or a sources screen to a SettingsRepo. Requests from the view
 * go straight to the repo, and the repo calls back into this object, which passes each result on
 * to the view it was given. Each constructor sets only one of the two view fields, so the other
 * stays null. Source callbacks check for null, while notification-settings callbacks go straight
 * to the settings view. The user id stored at construction is used to patch settings and to
 * disable sources.
 */
package kg.avisa.allnews.presenters;

import android.util.Log;

import java.util.ArrayList;

import kg.avisa.allnews.models.LanguageSourcesList;
import kg.avisa.allnews.models.NotificationSettings;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.repos.SettingsRepo;

public class SettingsPresenter implements MVPContract.SettingsPresenter, MVPContract.SettingsRepoListener {
    private static final String TAG = "SettingsPresenter";
    private MVPContract.SettingsView viewSettings;
    private MVPContract.SourceView viewSource;
    private SettingsRepo settingsRepo;
    private String userId;

    public SettingsPresenter(String userId, MVPContract.SettingsView view) {
        // The repo gets this presenter as its listener, so its results come back through the on...
        // methods below.
        settingsRepo = new SettingsRepo(this);
        this.userId = userId;
        this.viewSettings = view;
    }

    public SettingsPresenter(String userId, MVPContract.SourceView view) {
        settingsRepo = new SettingsRepo(this);
        this.userId = userId;
        this.viewSource = view;
    }

    @Override
    public void getNotificationSettings(String userId) {
        settingsRepo.getNotificationSettings(userId);
    }

    @Override
    public void patchNotificationSettings(NotificationSettings notificationSettings) {
        settingsRepo.patchNotificationSettings(userId, notificationSettings);

    }

    @Override
    public void onGetNotificationSettings(NotificationSettings notificationSettings) {
        viewSettings.showNotificationSettings(notificationSettings);
    }

    @Override
    public void onGetNotificationSettingsFailure() {
        viewSettings.onGetNotificationSettingsFailure();
    }

    @Override
    public void getSortedSources() {
        settingsRepo.getSortedSources();

    }

    @Override
    public void onGetSortedSourcesFinished(ArrayList<LanguageSourcesList> sources) {
        if (viewSource != null) {
            viewSource.onGetSortedSourcesFinished(sources);
        }
    }

    @Override
    public void onGetSortedSourcesFailure() {
        if (viewSource != null) {
            viewSource.onGetDataFailure();
        }
    }

    @Override
    public void setDisabledSources(ArrayList<Source> selectedSources) {
        // A missing user, either null or the text "null", posts nothing and reports success at
        // once. Otherwise every selected source's id is sent: sources with ids 3 and 7 produce a
        // post carrying [3, 7].
        if (userId != null && !userId.equals("null")) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Source s : selectedSources) {
                ids.add(s.getId());
            }
            Log.d(TAG, "setDisabledSources: " + ids.toString());
            SourcesPost sourcesPost = new SourcesPost(ids);
            settingsRepo.disabledSources(userId, sourcesPost);
        } else {
            if (viewSource != null) viewSource.onSetSourcesResult(true);
        }

    }

    @Override
    public void onSetSourcesResult(boolean result) {
        if (viewSource != null) viewSource.onSetSourcesResult(result);
    }
}
