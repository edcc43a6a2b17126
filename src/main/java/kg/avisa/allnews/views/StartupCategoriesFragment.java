/*
 * Second onboarding page: the user picks news languages, then at least three categories for them.
 * Each time StartupActivity resumes this page, the labels are relocalized and the languages are
 * fetched again from the presenter, and the matching language is preselected. Toggling languages
 * stores the enabled ones and loads their categories, and previous picks are re-marked by title.
 * Toggling categories recounts the favorites, stores them and tells the host activity whether next
 * is allowed. Load failures show a retry layout that starts again from the languages. The host
 * context is cast to StartupActivity.
 */
package kg.avisa.allnews.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.adapters.HashTagCategoriesAdapter;
import kg.avisa.allnews.adapters.LanguagesAdapter;
import kg.avisa.allnews.adapters.SimpleViewPagerAdapter;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.presenters.StartupCategoriesPresenter;

public class StartupCategoriesFragment extends Fragment
        implements MVPContract.StartupCategoriesView,
        SimpleViewPagerAdapter.ViewPagerListener {

    /**
     * Replaced in initLanguage with resources for the stored app language.
     */
    private Resources resources;
    private RecyclerView categoriesRecycler, languagesRecycler;
    private HashTagCategoriesAdapter categoriesAdapter;
    private ProgressBar categoriesProgressBar;
    private LanguagesAdapter languagesAdapter;
    /**
     * Favorites from the last checkCategories, used to re-mark items when categories reload;
     * emptied whenever languages are fetched again.
     */
    private ArrayList<CategoryListItem> categoryChoicesCache;
    /**
     * Cast to StartupActivity to report whether next may proceed.
     */
    private Context context;
    private LinearLayout notFoundLayout;
    private ScrollView contentScrollView;
    private Button retryButton;
    private StartupCategoriesPresenter presenter;
    private ShimmerFrameLayout languagesShimmer;
    private TextView labelCategories, labelLanguages;


    static StartupCategoriesFragment newInstance() {
        return new StartupCategoriesFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_startup_categories, container, false);
        context = getContext();
        presenter = new StartupCategoriesPresenter(this);
        resources = getResources();
        initViews(view);
        setupLists();
        return view;
    }

    private void initViews(View v) {
        categoriesRecycler = v.findViewById(R.id.startup_categories_recycler);
        languagesRecycler = v.findViewById(R.id.startup_languages_recycler);
        // Hidden until inflateLanguages sets its adapter; the shimmer shows in its place.
        languagesRecycler.setVisibility(View.GONE);
        contentScrollView = v.findViewById(R.id._startup_cats_langs_scrollView);
        notFoundLayout = v.findViewById(R.id.not_found_layout);
        retryButton = v.findViewById(R.id.retryButton);
        // Retry restarts from the language fetch, which also clears the category list and the
        // remembered picks.
        retryButton.setOnClickListener(v1 -> {
            StartupCategoriesFragment.this.getLanguagesFromServer();
        });
        categoriesProgressBar = v.findViewById(R.id.categories_progress_bar);
        languagesShimmer = v.findViewById(R.id.shimmerLangs);
        languagesShimmer.setVisibility(View.VISIBLE);
        labelCategories = v.findViewById(R.id._label_categories);
        labelLanguages = v.findViewById(R.id._label_languages);
    }

    /**
     * Needs onCreateView to have run first, because it uses the labels and categoriesAdapter.
     */
    private void initLanguage() {
        String appLang = SettingsManager.getAppLang(context);
        resources = LangHelper.setLocale(context, appLang);
        labelCategories.setText(resources.getString(R.string.categories_edit_label));
        labelLanguages.setText(resources.getString(R.string.choose_news_langs));
        categoriesAdapter.setLanguage(appLang);
    }

    private void setupLists() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        categoriesRecycler.setLayoutManager(layoutManager);
        // Each category toggle recounts the favorites through checkCategories.
        categoriesAdapter = new HashTagCategoriesAdapter(0, item -> {
            checkCategories();
        });
        categoriesRecycler.setAdapter(categoriesAdapter);

        FlexboxLayoutManager layoutManagerForLangs = new FlexboxLayoutManager(context);
        layoutManagerForLangs.setFlexDirection(FlexDirection.ROW);
        layoutManagerForLangs.setJustifyContent(JustifyContent.FLEX_START);

        languagesRecycler.setLayoutManager(layoutManagerForLangs);
    }

    /**
     * Resets the category list and picks, then shows the shimmer; the presenter answers with
     * inflateLanguages or onLangsFailure.
     */
    private void getLanguagesFromServer() {
        categoryChoicesCache = new ArrayList<>();

        categoriesAdapter.getList().clear();
        categoriesAdapter.notifyDataSetChanged();

        languagesShimmer.setVisibility(View.VISIBLE);
        languagesShimmer.startShimmer();
        languagesRecycler.setVisibility(View.GONE);

        presenter.getLanguages();
    }

    /**
     * The presenter answers with inflateCategories or onCategoriesFailure; the spinner stays until
     * one of them arrives.
     */
    private void getCategoriesFromServer(ArrayList<Language> languages) {
        showHideCategories(true);
        switchErrorLayout(false);
        categoriesProgressBar.setVisibility(View.VISIBLE);
        presenter.getCategoriesForLanguages(languages);
    }

    @Override
    public void inflateLanguages(ArrayList<Language> languages) {
        switchErrorLayout(false);
        languagesShimmer.setVisibility(View.GONE);
        languagesShimmer.stopShimmer();

        // Preselect the news language that matches the app language
        String lang = SettingsManager.getAppLang(context);
        // Matching is exact equality on the language display name; any app language other than
        // "ky" preselects the Russian entry. Categories are loaded only when checkLanguages runs
        // from the adapter callback.
        if (lang.equals("ky")) {
            for (Language lan : languages) {
                if (lan.getLanguage().equals("Кыргызча")) {
                    lan.setEnabled(true);
                }
            }
        } else {
            for (Language lan : languages) {
                if (lan.getLanguage().equals("Русский")) {
                    lan.setEnabled(true);
                }
            }
        }

        languagesAdapter = new LanguagesAdapter(languages, newsLangs -> checkLanguages());
        languagesRecycler.setVisibility(View.VISIBLE);
        languagesRecycler.setAdapter(languagesAdapter);
    }

    @Override
    public void inflateCategories(@NonNull ArrayList<CategoryListItem> categories) {
        categoriesProgressBar.setVisibility(View.GONE);
        // Results are ignored while the categories list is hidden, for example after every
        // language was deselected.
        if (categoriesRecycler.getVisibility() == View.VISIBLE) {
            for (CategoryListItem item : categories) {
                // Items whose title matches a remembered pick come back marked as favorite.
                for (CategoryListItem itemCache : categoryChoicesCache) {
                    if (itemCache.getTitle().equals(item.getTitle()))
                        item.setIs_favorite(true);
                }
            }

            categoriesAdapter.addData(categories);
        }
    }

    @Override
    public void onLangsFailure() {
        switchErrorLayout(true);
    }

    @Override
    public void onCategoriesFailure() {
        switchErrorLayout(true);
    }

    /**
     * Enabled languages are stored and their categories fetched. With none enabled, the category
     * section is hidden and emptied, and next is locked.
     */
    private void checkLanguages() {
        ArrayList<Language> newsLangs = new ArrayList<>();
        if (languagesAdapter != null) {
            List<Language> currentLanguages = languagesAdapter.getList();
            for (Language newsLanguage : currentLanguages) {
                if (newsLanguage.isEnabled())
                    newsLangs.add(newsLanguage);
            }
        }

        if (!newsLangs.isEmpty()) {
            getCategoriesFromServer(newsLangs);
            SettingsManager.storeNewsLangs(context, newsLangs);
        } else {
            showHideCategories(false);
            if (categoriesAdapter != null) {
                categoriesAdapter.getList().clear();
                categoriesAdapter.notifyDataSetChanged();
                if (context != null) {
                    ((StartupActivity) context).setCanGoNext(false);
                }
            }
        }
    }

    /**
     * Rebuilds the picks from the adapter's favorites. Example: two favorites keep next locked and
     * store nothing; three store all three and unlock next.
     */
    private void checkCategories() {
        categoryChoicesCache = new ArrayList<>();
        if (categoriesAdapter != null) {
            for (CategoryListItem item : categoriesAdapter.getList()) {
                if (item.getIs_favorite())
                    categoryChoicesCache.add(item);
            }
        }

        boolean canBeProceed = categoryChoicesCache.size() >= 3;

        if (canBeProceed) {
            if (context != null) {
                SettingsManager.storeCategories(context, categoryChoicesCache);
                ((StartupActivity) context).setCanGoNext(true);
            }
        } else {
            if (context != null)
                ((StartupActivity) context).setCanGoNext(false);
        }
    }

    /**
     * Both branches hide the category spinner; the error layout replaces the whole scroll content.
     */
    private void switchErrorLayout(boolean isError) {
        if (isError) {
            categoriesProgressBar.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            categoriesProgressBar.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void showHideCategories(boolean visible) {
        if (visible) {
            labelCategories.setVisibility(View.VISIBLE);
            categoriesRecycler.setVisibility(View.VISIBLE);
        } else {
            labelCategories.setVisibility(View.GONE);
            categoriesRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentPause() {
    }

    /**
     * Runs each time switchProgress makes this page current, so returning from the login page
     * fetches the languages again and discards earlier picks on this page.
     */
    @Override
    public void onFragmentResume() {
        initLanguage();
        getLanguagesFromServer();
    }
}
