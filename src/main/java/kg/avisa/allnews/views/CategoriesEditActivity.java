/*
 * Lets the user pick favorite news categories from a server-provided list shown as a flexbox of
 * hashtag chips. Categories already stored locally are pre-marked, the adapter keeps the user's
 * toggles, and saving needs at least MIN_CATEGORIES selections. A signed-in user's choice is
 * posted through CategoriesPresenter and stored locally only after onFavoriteCategoriesPosted
 * confirms it; with no user id it is stored locally at once. Both paths finish with RESULT_OK,
 * while back, or saving before the list loads, finishes with RESULT_CANCELED.
 */
package kg.avisa.allnews.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.HashTagCategoriesAdapter;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.presenters.CategoriesPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class CategoriesEditActivity extends AppCompatActivity implements MVPContract.CategoriesView {
    private RecyclerView readingCategories;
    private HashTagCategoriesAdapter adapter;
    private CategoriesPresenter presenter;
    private ArrayList<CategoryListItem> displayedCategories;
    private Button backButton;
    private Button saveButton;
    private LinearLayout progressLayout;
    /**
     * Fewest selected categories that save accepts; below this, save only shows the
     * choose_three_categories toast.
     */
    private static final int MIN_CATEGORIES = 3;

    private ShimmerFrameLayout categoriesShimmer;

    @Override
    protected void onStart() {
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and language come before setContentView so the inflated layout uses them.
        if (CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }

        applyLanguage();
        setContentView(R.layout.activity_category_edit);
        presenter = new CategoriesPresenter(this);
        displayedCategories = new ArrayList<>();
        initViews();
        getDataFromServer();
    }

    private void applyLanguage() {
        Locale locale = new Locale(SettingsManager.getAppLang(this));
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews() {
        readingCategories = findViewById(R.id.reading_categories);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        readingCategories.setLayoutManager(flexboxLayoutManager);
        backButton = findViewById(R.id.button_back);
        saveButton = findViewById(R.id.button_save);
        progressLayout = findViewById(R.id.progress_bar);
        categoriesShimmer = findViewById(R.id.shimmerCategories);

        saveButton.setOnClickListener(view -> {
            // Before the list has loaded there is no adapter to read selections from, so save
            // behaves like back and returns RESULT_CANCELED.
            if (adapter == null) {
                onBackPressed();
                return;
            }
            ArrayList<CategoryListItem> favoriteList = buildFavoriteList();
            // Example: with two chips selected the size is 2, below 3, so only the toast appears
            // and the screen stays open.
            if (favoriteList.size() >= MIN_CATEGORIES) {
                if (UserManager.getUserId(this) != null) {
                    // The overlay stays until the presenter answers; local storage waits for the
                    // server's confirmation so the stored list matches what the server accepted.
                    progressLayout.setVisibility(View.VISIBLE);
                    presenter.setFavoriteCategories(UserManager.getUserId(this), favoriteList);
                } else {
                    SettingsManager.storeCategories(this, favoriteList);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else
                CustomToastBuilder.showToast(this, R.string.choose_three_categories);
        });

        backButton.setOnClickListener(view -> onBackPressed());
    }

    private void getDataFromServer() {
        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesShimmer.startShimmer();
        presenter.getCategoriesApi();
    }

    @Override
    public void initRecyclerView(ArrayList<CategoryListItem> categories) {
        categoriesShimmer.setVisibility(View.GONE);
        categoriesShimmer.stopShimmer();
        // Matches by id against the stored favorites: stored ids 2 and 5 with server ids 1 to 6
        // mark 2 and 5 as favorite. Flags are only set here, never cleared.
        ArrayList<CategoryListItem> userCategories = SettingsManager.getCategories(this);
        for (CategoryListItem category : categories) {
            for (CategoryListItem userCategory : userCategories) {
                if (userCategory.getId() == category.getId())
                    category.setIs_favorite(true);
            }
        }
        displayedCategories = categories;
        // The click callback is empty; selection state lives in the adapter and is read back by
        // buildFavoriteList through getList.
        adapter = new HashTagCategoriesAdapter(0, category -> { });
        adapter.addData(displayedCategories);
        readingCategories.setAdapter(adapter);
        adapter.setLanguage(SettingsManager.getAppLang(this));
    }

    @Override
    public void onFailure() {
        // Retries one second later, as the categories tab does, while the screen is alive.
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) getDataFromServer();
        }, 1000);
    }

    @Override
    public void onFavoriteCategoriesPosted() {
        progressLayout.setVisibility(View.GONE);
        // The list is rebuilt from the adapter when the server answers, so it reflects the chips
        // as they are at that moment.
        ArrayList<CategoryListItem> selectedCategories = buildFavoriteList();
        SettingsManager.storeCategories(this, selectedCategories);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        progressLayout.setVisibility(View.GONE);
        CustomToastBuilder.showToast(this, R.string.smth_went_wrong);
    }

    /**
     * Also replaces displayedCategories with the adapter's current list; it needs a non-null
     * adapter, which the save handler checks before the first call.
     */
    private ArrayList<CategoryListItem> buildFavoriteList() {
        displayedCategories = adapter.getList();
        ArrayList<CategoryListItem> categories = new ArrayList<>();
        for (CategoryListItem category : displayedCategories) {
            if (category.getIs_favorite())
                categories.add(category);
        }
        return categories;
    }


    @Override
    public void onBackPressed() {
        // A cancel result tells the caller that nothing was saved.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
