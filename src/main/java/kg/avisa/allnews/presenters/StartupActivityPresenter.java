/*
 * Drives the startup flow: login and guest login, posting favourite categories, loading the source
 * list and sending the sources a user disabled. Each request goes to a StartupRepo built with this
 * object as its listener, and each repo callback is relayed to the view. Login and guest calls
 * also pass this presenter to the repo explicitly.
 */
package kg.avisa.allnews.presenters;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.GuestUserPost;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.repos.StartupRepo;

public class StartupActivityPresenter implements MVPContract.StartupActivityPresenter,
        MVPContract.StartupRepoListener {
    private static final String TAG = "StartupActivity";

    private MVPContract.StartupView view;
    private MVPContract.StartupRepo repository;

    public StartupActivityPresenter(MVPContract.StartupView view) {
        this.view = view;
        this.repository = new StartupRepo(this);
    }

    @Override
    public void authorization(Login login) {
        // Passes itself as the callback target, so the result arrives at onServerLoginFinished or
        // onLoginFailure.
        repository.authorization(login, this);
    }

    @Override
    public void guestLogin(GuestUserPost guestUserPost) {
        repository.guestLogin(guestUserPost, this);
    }

    @Override
    public void onServerLoginFinished(User user) {
        if (view != null) view.onLoginFinished(user);
    }

    @Override
    public void onGuestFinished(GuestUser guestUser) {
        if (view != null) view.onGuestFinished(guestUser);
    }

    @Override
    public void onLoginFailure(Throwable t) {
        // The Throwable is dropped, and the view only learns that login failed.
        if (view != null) view.onLoginFailure();
    }

    @Override
    public void setFavoriteCategories(@Nullable String userId, ArrayList<CategoryListItem> list) {
        // A null userId, or the text "null", skips the post entirely, and no callback reaches the
        // view.
        if (userId != null && !userId.equals("null")) {
            // userId must parse as a decimal integer here, or Integer.valueOf throws
            // NumberFormatException. The check above only rules out null and "null".
            int mUserId = Integer.valueOf(userId);
            ArrayList<Integer> ids = new ArrayList<>();
            // Only items marked favourite are sent. For items 1 (favourite), 2 (not) and 5
            // (favourite), the post carries [1, 5].
            for (CategoryListItem c : list) {
                if (c.getIs_favorite()) {
                    ids.add(c.getCategoryId());
                }
            }
            Log.d(TAG, "setFavoriteCategories: " + ids.toString());
            CategoriesPost catPost = new CategoriesPost(ids);
            repository.postFavoriteCategory(mUserId, catPost);
        }
    }

    @Override
    public void getSources() {
        repository.getSources();
    }

    @Override
    public void sendDisabledSourcesToServer(String user_id, ArrayList<Source> selectedSources) {
        // Uses the same user check as setFavoriteCategories. Here, though, a missing user is
        // reported to the view as a successful save instead of being silently skipped.
        if (user_id != null && !user_id.equals("null")) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Source s : selectedSources) {
                ids.add(s.getId());
            }
            Log.d(TAG, "sendDisabledSourcesToServer: " + ids.toString());
            SourcesPost sourcesPost = new SourcesPost(ids);
            // The user id stays a string here, unlike the integer conversion used for category
            // posts.
            repository.sendDisabledSourcesToServer(user_id, sourcesPost);
        } else {
            if (view != null) view.onSetSourcesResult(true);
        }
    }

    @Override
    public void onFavoriteCategoriesPosted(boolean finished) {
        if (view != null) {
            view.onFavoriteCategoriesPosted();
        }
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        if (view != null) {
            view.onFavoriteCategoriesFailure();
        }
    }

    @Override
    public void onSourcesFinished(ArrayList<Source> sources) {
        view.onSourcesFinished(sources);
    }

    @Override
    public void onSourcesFailed() {
        view.onSourcesFailed();
    }

    @Override
    public void onSetSourcesResult(boolean result) {
        view.onSetSourcesResult(result);
    }

}
