/*
 * Shows one category's news feed under a toolbar with the category title and a star toggle, and
 * reports back whether the category is a favourite. onCreate reads the category id, title and
 * starting star state from the launching intent and counts the locally stored favourites. It then
 * restores saved state, and initViews adds a flip or scroll feed fragment chosen by the feed-type
 * setting. onSubscribeClick flips the star but refuses to unstar while three or fewer favourites
 * remain. onBackPressed returns the id and star state with activityFinishResult. Feed fragments
 * register YouTube listeners, and onCurrentFeedItemHidden stops all of them.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.interfaces.YoutubeSlideListener;
import kg.avisa.allnews.models.CategoryListItem;

public class CategoryNewsActivity extends AppCompatActivity implements FlipFeedParentActivityListener {

    private TextView title;
    private ImageButton backButton;
    private ImageButton subscribeButton;

    private int categoryId;
    private String categoryTitle;
    private boolean isEnabled;
    /**
     * Count of stored favourites, adjusted by star taps in this activity; it enforces the
     * three-category minimum.
     */
    private int favoriteCategoriesAmount;
    private int settingsFeedType;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK on any star tap or on notifySourcesChanged.
     */
    private int activityFinishResult;

    private ArrayList<YoutubeSlideListener> youtubeSlideListeners;

    Intent resultIntent;

    @Override
    protected void onStart() {
        // Turns off the transition animation before the activity becomes visible.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and the locale are both applied before setContentView, so the layout inflates
        // with the dark theme and localized resources.
        if (CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }

        applyLanguage();

        setContentView(R.layout.activity_category_news);

        resultIntent = new Intent();
        settingsFeedType = SettingsManager.getFeedType(this);
        youtubeSlideListeners = new ArrayList<>();

        // The id falls back to -1 when the intent carries none.
        categoryId = getIntent().getIntExtra("categoryId", -1);
        categoryTitle = getIntent().getStringExtra("categoryTitle");
        isEnabled = getIntent().getBooleanExtra("enabled", false);
        favoriteCategoriesAmount = 0;
        // Only stored entries whose favourite flag is set are counted.
        for (CategoryListItem category : SettingsManager.getCategories(this)) {
            if (category.getIs_favorite()) favoriteCategoriesAmount++;
        }

        activityFinishResult = RESULT_CANCELED;

        // A recreated activity keeps the star's state, the count and the result from before.
        if (savedInstanceState != null) {
            isEnabled = savedInstanceState.getBoolean("enabled");
            favoriteCategoriesAmount = savedInstanceState.getInt("favoriteCategoriesAmount");
            activityFinishResult = savedInstanceState.getInt("activityFinishResult");
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("enabled", isEnabled);
        outState.putInt("favoriteCategoriesAmount", favoriteCategoriesAmount);
        outState.putInt("activityFinishResult", activityFinishResult);
    }

    private void applyLanguage() {
        Locale locale = new Locale(SettingsManager.getAppLang(this));
        // Changes the default locale for the whole process, not just this activity.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews() {
        title = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.button_back);
        subscribeButton = findViewById(R.id.button_subscribe);

        title.setText(categoryTitle);
        backButton.setOnClickListener(v -> onBackPressed());

        if (isEnabled) subscribeButton.setImageResource(R.drawable.ic_baseline_star_24px);
        else subscribeButton.setImageResource(R.drawable.ic_baseline_star_border_24px);
        subscribeButton.setOnClickListener(v -> onSubscribeClick());

        // A recreated activity gets its feed fragment back from the fragment manager, so the feed
        // is added only on the first creation.
        if (getSupportFragmentManager().findFragmentByTag("homeFragment") != null) return;

        Fragment fragment;
        // Both fragment types receive the category id and show only that category.
        if (settingsFeedType == SettingsManager.TYPE_FLIP) fragment = HomeTabFlipFragment.newInstance(HomeTabFlipFragment.TAB_CATEGORY, categoryId);
        else fragment = HomeTabScrollFragment.newInstance(HomeTabScrollFragment.TAB_CATEGORY, categoryId);

        // The "homeFragment" tag is what the lookup above finds after the activity is recreated.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment, "homeFragment").show(fragment).commit();
    }

    private void onSubscribeClick() {
        if (isEnabled) {
            // Unstarring is allowed only above three favourites. From 4 it drops to 3; at 3 the
            // next attempt shows the toast instead.
            if (favoriteCategoriesAmount > 3) {
                isEnabled = false;
                subscribeButton.setImageResource(R.drawable.ic_baseline_star_border_24px);
                favoriteCategoriesAmount--;
            } else {
                CustomToastBuilder.showToast(this, R.string.choose_three_categories);
            }
        } else {
            // Starring has no upper limit.
            isEnabled = true;
            subscribeButton.setImageResource(R.drawable.ic_baseline_star_24px);
            favoriteCategoriesAmount++;
        }

        // This is set even when the unstar was refused, so any tap makes the caller rebuild its
        // home feed.
        activityFinishResult = Activity.RESULT_OK;
    }

    @Override
    public void onCurrentFeedItemHidden() {
        if (!youtubeSlideListeners.isEmpty()) {
            for (YoutubeSlideListener listener : youtubeSlideListeners) listener.stopYoutube();
            // The list is replaced after stopping, so each listener is stopped once and fragments
            // must register again.
            youtubeSlideListeners = new ArrayList<>();
        }
    }

    @Override
    public void addYoutubeSlideListener(YoutubeSlideListener listener) {
        youtubeSlideListeners.add(listener);
    }

    public void notifySourcesChanged() {
        // On return, RESULT_OK makes CategoriesFragment rebuild the home feed.
        activityFinishResult = Activity.RESULT_OK;
    }

    @Override
    public void onBackPressed() {
        // These are the keys CategoriesFragment reads in onActivityResult.
        resultIntent.putExtra("categoryId", categoryId);
        resultIntent.putExtra("enabled", isEnabled);

        // The result is only set here, so leaving the activity any other way returns no intent.
        setResult(activityFinishResult, resultIntent);
        finish();
    }
}
