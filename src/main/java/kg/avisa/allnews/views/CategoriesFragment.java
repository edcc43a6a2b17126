/*
 * Shows every news category as a row of hashtag chips, marks the ones saved locally as favourites,
 * and opens either a category's feed or the category editor. onCreateView builds the presenter and
 * views, then getFavoriteCategories shows a shimmer and asks the presenter for the list. The
 * presenter answers through initRecyclerView on success or onFailure, which retries. Both launched
 * activities report back through onActivityResult. A browse result updates that category's flag,
 * stores the favourite set locally and, when UserManager has a user id, posts it through the
 * presenter. Any RESULT_OK asks MainActivity to rebuild its home feed.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.HashTagCategoriesAdapter;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.presenters.CategoriesPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class CategoriesFragment extends Fragment implements MVPContract.CategoriesView {
    /**
     * Request codes let onActivityResult tell the editor's result from a category browse result.
     */
    private static final int REQUEST_EDIT_CATEGORIES = 500;
    private static final int REQUEST_BROWSE_CATEGORY = 501;

    private RecyclerView readingCategories;
    private HashTagCategoriesAdapter adapter;
    private ShimmerFrameLayout categoriesShimmer;
    private ArrayList<CategoryListItem> displayedCategories;
    private ImageButton editCategoriesButton;

    private CategoriesPresenter presenter;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        context = getContext();

        // Created before getFavoriteCategories runs, because that call goes straight to the
        // presenter.
        presenter = new CategoriesPresenter(this);

        initViews(view);

        getFavoriteCategories();
        return view;
    }

    private void initViews(View view) {
        readingCategories = view.findViewById(R.id.reading_categories);
        // Chips are laid out in a row, packed against the start edge.
        FlexboxLayoutManager categoriesLayoutManager = new FlexboxLayoutManager(context);
        categoriesLayoutManager.setFlexDirection(FlexDirection.ROW);
        categoriesLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        readingCategories.setLayoutManager(categoriesLayoutManager);
        categoriesShimmer = view.findViewById(R.id.categories_fragment_shimmer);
        editCategoriesButton = view.findViewById(R.id.categories_edit_button);

        editCategoriesButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, CategoriesEditActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_CATEGORIES);
        });
    }

    private void getFavoriteCategories() {
        // The shimmer stays up and the list stays hidden until initRecyclerView swaps them.
        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesShimmer.startShimmer();
        readingCategories.setVisibility(View.GONE);

        presenter.getCategoriesApi();
    }

    private void openCategoryNews(CategoryListItem item) {
        Intent intent = new Intent(getActivity(), CategoryNewsActivity.class);
        intent.putExtra("categoryId", item.getCategoryId());
        // The toolbar title in CategoryNewsActivity is the Kyrgyz title when the app language code
        // is "ky", and the default title otherwise.
        if (SettingsManager.getAppLang(context).equals("ky")) {
            intent.putExtra("categoryTitle", item.getKg_title());
        } else {
            intent.putExtra("categoryTitle", item.getTitle());
        }
        // Sets the star's starting state; the activity sends back the same "categoryId" and
        // "enabled" keys.
        intent.putExtra("enabled", item.getIs_favorite());
        startActivityForResult(intent, REQUEST_BROWSE_CATEGORY);
    }

    @Override
    public void initRecyclerView(ArrayList<CategoryListItem> list) {
        categoriesShimmer.setVisibility(View.GONE);
        categoriesShimmer.stopShimmer();
        readingCategories.setVisibility(View.VISIBLE);

        ArrayList<CategoryListItem> mySetting = SettingsManager.getCategories(context);

        // Mark categories that are stored locally as favorites
        for (CategoryListItem item : list) {
            for (CategoryListItem categoryListItem : mySetting) {
                // Flags are only ever set to true, never cleared, and each pass over the fetched
                // list scans the whole stored list. For 20 fetched and 4 stored categories that is
                // 80 comparisons.
                if (categoryListItem.getId() == item.getId()) item.setIs_favorite(true);
            }
        }

        displayedCategories = list;

        // A new adapter is built on every successful load, and tapping a chip opens that
        // category's feed.
        adapter = new HashTagCategoriesAdapter(1, item -> openCategoryNews(item));
        adapter.addData(displayedCategories);
        readingCategories.setAdapter(adapter);

        adapter.setLanguage(SettingsManager.getAppLang(context));
    }

    @Override
    public void onFailure() {
        // Retries one second later with no attempt limit, so the shimmer stays visible until a
        // load succeeds. A retry for a view that has since been destroyed is dropped.
        View view = getView();
        // The Handler binds to the looper of the thread that calls onFailure, so that thread must
        // have one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (view != null && view == getView()) getFavoriteCategories();
        }, 1000);
    }

    @Override
    public void onFavoriteCategoriesFailure() {

    }

    @Override
    public void onFavoriteCategoriesPosted() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT_CATEGORIES) {
            // The list reloads after the editor closes whatever its result, and only RESULT_OK
            // also rebuilds the home feed.
            getFavoriteCategories();
            if (resultCode == Activity.RESULT_OK) {
                reattachHome();
            }
        }

        // data is null when the activity finished without a result intent, and then the category
        // is left untouched.
        if (requestCode == REQUEST_BROWSE_CATEGORY && data != null && data.getExtras() != null) {
            Bundle intentBundle = data.getExtras();
            // This runs even on RESULT_CANCELED, which stores and posts the unchanged favourite
            // set.
            modifyCategory(intentBundle.getInt("categoryId"), intentBundle.getBoolean("enabled"));
            if (resultCode == Activity.RESULT_OK) {
                reattachHome();
            }
        }
    }

    private void modifyCategory(int id, boolean enabled) {
        // The favourite set is rebuilt from the adapter's flags after the change. With 5
        // favourites and one unstarred, 4 are stored.
        adapter.modifyItem(id, enabled);

        ArrayList<CategoryListItem> checkedCategories = new ArrayList<>();
        for (CategoryListItem category : adapter.getList()) {
            if (category.getIs_favorite()) checkedCategories.add(category);
        }

        if (context != null) {
            SettingsManager.storeCategories(context, checkedCategories);
            if (UserManager.getUserId(context) != null) {
                presenter.setFavoriteCategories(UserManager.getUserId(context), checkedCategories);
            }
        }
    }

    private void reattachHome() {
        if (getActivity() != null) {
            // The cast needs the host to be MainActivity; any other host throws
            // ClassCastException.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.reattachHomeFeed();
        }
    }
}
