/*
 * Builds the home screen as a ViewPager of feed tabs. The first tab is "my news", followed by one
 * tab per locally stored category sorted by priority, and every tab is a flip or scroll feed
 * depending on the feed-type setting. onAttach registers the fragment with MainActivity as its
 * back-press listener, and onDetach removes it. goToStart moves to the first tab, or, when already
 * there, refreshes that tab's feed and expands the app bar. Every page change tells the host
 * activity, through FlipFeedParentActivityListener, that the current feed item was hidden.
 */
package kg.avisa.allnews.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.adapters.SimpleViewPagerAdapter;
import kg.avisa.allnews.interfaces.BackPressedListener;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.models.CategoryListItem;

public class HomeFragment extends Fragment implements BackPressedListener {

    public static final String TAG = "HomeFragment";
    /**
     * ViewPager keeps this many pages alive on each side of the current one. With 9 tabs and tab 0
     * showing, pages 0 to 7 stay created.
     */
    private static final int FRAGMENT_LOAD_LIMIT = 7;

    private ViewPager viewPager;
    private SimpleViewPagerAdapter simpleViewPagerAdapter;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;

    private Context context;
    private int settingsFeedType;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            ((MainActivity) context).addBackPressedListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        context = getContext();
        // Without a context the feed type stays at the field default of 0.
        if (context != null) settingsFeedType = SettingsManager.getFeedType(context);

        initView(view);

        setupViewPager();
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager_home);
        // The ViewPager skips the parent's state save and restore, so a recreated view does not
        // reapply saved page state to the new adapter.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setOffscreenPageLimit(FRAGMENT_LOAD_LIMIT);
        // The child fragment manager makes this fragment own the tab fragments.
        simpleViewPagerAdapter = new SimpleViewPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(simpleViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (context != null) {
                    // The host must implement FlipFeedParentActivityListener, or a page change
                    // throws ClassCastException.
                    FlipFeedParentActivityListener listener = (FlipFeedParentActivityListener) context;
                    listener.onCurrentFeedItemHidden();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = view.findViewById(R.id.tablayout_home);
        // Tab labels come from the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        progressBar = view.findViewById(R.id.progress_bar);

        // Runs on every layout pass and is never removed. In the flip feed it keeps a bottom
        // margin equal to the tab bar height.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
            // The inequality check matters because setLayoutParams requests another layout, which
            // would fire this listener again and again.
            if (settingsFeedType == SettingsManager.TYPE_FLIP && layoutParams.bottomMargin != tabLayout.getHeight()) {
                layoutParams.setMargins(0, 0, 0, tabLayout.getHeight());

                viewPager.setLayoutParams(layoutParams);
            }
        });
        appBarLayout = view.findViewById(R.id.home_fragment_appbar_layout);
    }

    private void setupViewPager() {
        ArrayList<CategoryListItem> categories = SettingsManager.getCategories(context);
        // Sorts by ascending priority, so priorities 3, 1, 2 become 1, 2, 3. A category with a
        // null priority compares equal to every other category.
        Collections.sort(categories, (o1, o2) -> {
            if (o1.getPriority() != null && o2.getPriority() != null) return o1.getPriority().compareTo(o2.getPriority());
            else return 0;
        });

        switch (settingsFeedType) {
            case SettingsManager.TYPE_FLIP:
                // The first tab is always "my news" with category id 0.
                simpleViewPagerAdapter.addFragment(HomeTabFlipFragment.newInstance(HomeTabFlipFragment.TAB_MY_NEWS, 0), getResources().getString(R.string.title_home));
                for (CategoryListItem favCategory : categories) {
                    if (SettingsManager.getAppLang(context).equals("ky")) {
                        // Under "ky" the Kyrgyz title is used unless it is null or the literal
                        // text "null"; in that case the default title is used.
                        if (favCategory.getKg_title() == null || favCategory.getKg_title().equals("null")) {
                            simpleViewPagerAdapter.addFragment(HomeTabFlipFragment.newInstance(HomeTabFlipFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getTitle());
                        } else {
                            simpleViewPagerAdapter.addFragment(HomeTabFlipFragment.newInstance(HomeTabFlipFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getKg_title());
                        }
                    } else simpleViewPagerAdapter.addFragment(HomeTabFlipFragment.newInstance(HomeTabFlipFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getTitle());
                }
                break;

            case SettingsManager.TYPE_SCROLL:
                simpleViewPagerAdapter.addFragment(HomeTabScrollFragment.newInstance(HomeTabScrollFragment.TAB_MY_NEWS, 0), getResources().getString(R.string.title_home));
                for (CategoryListItem favCategory : categories) {
                    if (SettingsManager.getAppLang(context).equals("ky")) {
                        if (favCategory.getKg_title() == null || favCategory.getKg_title().equals("null")) {
                            simpleViewPagerAdapter.addFragment(HomeTabScrollFragment.newInstance(HomeTabScrollFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getTitle());
                        } else {
                            simpleViewPagerAdapter.addFragment(HomeTabScrollFragment.newInstance(HomeTabScrollFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getKg_title());
                        }
                    } else simpleViewPagerAdapter.addFragment(HomeTabScrollFragment.newInstance(HomeTabScrollFragment.TAB_CATEGORY, favCategory.getCategoryId()), favCategory.getTitle());
                }
                break;
        }

        // The adapter is notified once, after all tabs are added, and only then is the progress
        // bar hidden.
        simpleViewPagerAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties this view's adapter; the next onCreateView builds a new adapter and adds the
        // tabs again.
        simpleViewPagerAdapter.clearData();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistering takes no argument, so it removes whatever listener MainActivity currently
        // holds.
        if (context != null && context instanceof MainActivity) ((MainActivity) context).removeBackPressedListener();
    }

    @Override
    public void goToStart() {
        // The first call returns to tab 0, and a call made on tab 0 refreshes that feed instead.
        if (!isOnFirstTab()) viewPager.setCurrentItem(0);
        else if (simpleViewPagerAdapter.getCount() > 0) {
            try {
                // The first tab's fragment must implement RefreshableFeedFragment. If it does not,
                // the exception is only printed and the app bar is not expanded.
                RefreshableFeedFragment fragment = (RefreshableFeedFragment) simpleViewPagerAdapter.getItem(0);
                fragment.refreshFeed();
                appBarLayout.setExpanded(true);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOnFirstTab() {
        Log.d(TAG, "isOnFirstTab: " + viewPager.getCurrentItem());
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * Implemented by the tab feed fragments so goToStart can reload the first tab.
     */
    interface RefreshableFeedFragment {
        void refreshFeed();
    }
}
