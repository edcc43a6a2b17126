/*
 * Mediates sign-in for a view: each request method forwards to one AuthorizationRepo built around
 * this presenter, and each listener callback relays the outcome to the view if one is set.
 * Favourite categories are reduced to the ids of items marked favourite and posted under a numeric
 * user id. Disabled sources are reduced to their ids and posted with a token. A missing user id or
 * token is caught before any repository call is made.
 */
package kg.avisa.allnews.presenters;

import android.util.Log;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.SourcesPost;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.repos.AuthorizationRepo;

public class AuthorizationPresenter implements MVPContract.AuthorizationPresenter, MVPContract.AuthorizationListener {
    public static final String TAG = "AuthorizationPresenter";
    /**
     * May be null; every callback checks it before forwarding, so a repository result that arrives
     * with no view is dropped.
     */
    private MVPContract.AuthorizationView view;
    private MVPContract.AuthorizationRepo repository;

    public AuthorizationPresenter(MVPContract.AuthorizationView view) {
        this.view = view;
        // The repository gets this presenter at construction; it is created once and reused by
        // every request method.
        this.repository = new AuthorizationRepo(this);
    }

    @Override
    public void authorization(Login login) {
        repository.authorization(login);
    }


    @Override
    public void setFavoriteCategories(String userID, ArrayList<CategoryListItem> markedCategories) {
        if (userID != null && !userID.equals("null")) {
            // userID must hold a decimal integer, or NumberFormatException is thrown before
            // anything is posted. A null userID, or the text "null", sends nothing and no
            // callback fires.
            int id = Integer.valueOf(userID);
            ArrayList<Integer> favs = new ArrayList<>();
            // Only items whose is_favorite flag is set contribute their category id, in list
            // order: ids 2 (marked), 5 (unmarked) and 9 (marked) give [2, 9]. An empty or
            // all-unmarked list still posts an empty id list.
            for (CategoryListItem item : markedCategories) {
                if (item.getIs_favorite()) favs.add(item.getCategoryId());
            }
            Log.d(TAG, "setFavoriteCategories: " + favs.toString());
            CategoriesPost post = new CategoriesPost(favs);
            repository.postFavoriteCategory(id, post);
        }
    }

    @Override
    public void getSources() {
        repository.getSources();
    }

    @Override
    public void sendDisabledSourcesToServer(String token, ArrayList<Source> disabledSources) {
        if (token != null && !token.equals("null")) {
            ArrayList<Integer> disabledSourcesIds = new ArrayList<>();
            for (Source source : disabledSources) {
                // Every source in the list is sent, with no filtering, so the caller must pass
                // only the disabled ones.
                disabledSourcesIds.add(source.getId());
            }
            Log.d(TAG, "sendDisabledSourcesToServer: " + disabledSourcesIds.toString());
            SourcesPost post = new SourcesPost(disabledSourcesIds);
            repository.sendDisabledSourcesToServer(token, post);
        } else {
            // No valid token: nothing to send, report success
            if (view != null) {
                view.onSetSourcesResult(true);
            }
        }
    }

    @Override
    public void onServerLoginFinished(User user) {
        if (view != null) {
            view.onLoginFinished(user);
        }
    }

    @Override
    public void onGuestFinished(GuestUser user) {
        if (view != null) {
            view.onGuestFinished(user);
        }
    }

    @Override
    public void onLoginFailure(Throwable t) {
        // The Throwable is not passed on; the view learns only that login failed.
        if (view != null) {
            view.onLoginFailure();
        }
    }

    @Override
    public void onFavoriteCategoriesPosted(boolean result) {
        // The result flag is not checked: the view is told the categories were posted for either
        // value.
        if (view != null)
            view.onFavoriteCategoriesPosted();

    }

    @Override
    public void onFavoriteCategoriesFailure() {
        if (view != null)
            view.onFavoriteCategoriesFailure();
    }

    @Override
    public void onSourcesFinished(ArrayList<Source> sources) {
        if (view != null) {
            view.onSourcesFinished(sources);
        }
    }

    @Override
    public void onSourcesFailed() {
        if (view != null) {
            view.onSourcesFailed();
        }
    }

    @Override
    public void onSetSourcesResult(boolean result) {
        if (view != null) {
            view.onSetSourcesResult(result);
        }
    }
}
