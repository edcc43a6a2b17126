/*
 * Fetches the category list from a CategoriesApiRepo and hands non-empty results to the view, and
 * posts the ids of the categories the user marked as favourite. The listener methods this class
 * implements forward each outcome to the view. Favourite posting follows the same steps as in
 * AuthorizationPresenter: the user id is parsed to an int and only the ids of marked items are
 * sent.
 */
package kg.avisa.allnews.presenters;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoriesPost;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.repos.CategoriesApiRepo;

public class CategoriesPresenter implements MVPContract.CategoriesPresenter, MVPContract.CategoriesRepoListener {
    private static final String TAG = "CategoriesPresenter";
    private MVPContract.CategoriesView view;
    private MVPContract.CategoriesRepo repository;

    public CategoriesPresenter(MVPContract.CategoriesView view) {
        this.view = view;
        this.repository = new CategoriesApiRepo(this);
    }
    @Override
    public void getCategoriesApi() {
        repository.getCategories();
    }
    @Override
    public void onCategoriesFinished(ArrayList<CategoryListItem> categoryListItems) {
        // An empty list leaves the view untouched, so it keeps whatever it showed before and gets
        // no failure call.
        if (categoryListItems.size() != 0) {
            if (view != null) {
                view.initRecyclerView(categoryListItems);
            }
        }
    }

    @Override
    public void onCategoriesFailure(Throwable t) {
        view.onFailure();
    }

    @Override
    public void onFavoriteCategoriesPosted(boolean result) {
        // The result flag is ignored; either value reports a successful post.
        view.onFavoriteCategoriesPosted();
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        view.onFavoriteCategoriesFailure();
    }

    @Override
    public void setFavoriteCategories(@Nullable String userID, ArrayList<CategoryListItem> markedCategories) {
        if (userID != null && !userID.equals("null")) {
            // userID must parse as an int, otherwise NumberFormatException. A null userID, or the
            // text "null", skips the post and no callback fires.
            int id = Integer.valueOf(userID);
            ArrayList<Integer> favs = new ArrayList<>();
            // Keeps only marked items, in order: ids 1 (marked) and 4 (unmarked) post [1].
            for (CategoryListItem item : markedCategories) {
                if (item.getIs_favorite()) favs.add(item.getCategoryId());
            }
            Log.d(TAG, "setFavoriteCategories: " + favs.toString());
            CategoriesPost post = new CategoriesPost(favs);
            repository.postFavoriteCategory(id, post);
        }
    }
}
