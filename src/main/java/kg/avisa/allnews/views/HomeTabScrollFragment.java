/*
 * Shows a news feed as a vertically scrolling, paginated list and reacts to taps, menus, refreshes
 * and results from other screens. The presenter does the loading and answers through the view
 * callbacks: inflateUserFeed appends a page, and onGetNewsFailure retries. A My News tab fills the
 * list from cache first and saves its items, scroll position and cursor as it goes. A category tab
 * always asks the server for one category. Shared state is the pagination cursor, the loading flag
 * and the last-page flag. A null cursor marks a first-page request, and startStopLoading sets or
 * clears the loading flag around each request.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.Stat;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.adapters.feedRecyclerViewAdapter.FeedRecyclerAdapter;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.presenters.HomeTabPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class HomeTabScrollFragment extends Fragment implements MVPContract.HomeTabView, FeedFlipperAdapterListener, HomeFragment.RefreshableFeedFragment {
    private static final String TAG = "HomeTabFlipFragment";
    private static final String ARG_CAT_ID = "CAT_ID";
    private static final String ARG_TAB_TYPE = "TAB_TYPE";
    /**
     * Loading kinds passed to startStopLoading to pick which indicator is shown; loadingDefault
     * shows none and only sets the flag.
     */
    private static final int loadingFirstTime = 1;
    private static final int loadingPagination = 2;
    private static final int loadingRefresh = 3;
    private static final int loadingDefault = 4;
    /**
     * Tab kinds stored in the arguments. TAB_MY_NEWS switches on the cache-first path and caching;
     * any other value is treated as a single-category tab.
     */
    static final int TAB_MY_NEWS = 1009;
    static final int TAB_CATEGORY = 1010;
    static final int DEFAULT_CATEGORY_ID = 0;
    /**
     * Each instance keeps its own, for its own list. initVariables, refreshFeed and each
     * onScrolled call overwrite it.
     */
    private int oldVisibleItemInRecycler;

    private Button goToCategoriesButton;
    private Button goUpButton;
    private RecyclerView feedRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout shimmerContainer;
    private ProgressBar progressBar;
    private TextView networkErrorTextView;
    private ConstraintLayout emptyNewsConstraint;
    private int tabType;
    private int categoryId;
    /**
     * Row of the last tapped item, or -1 before any tap; onCounterIncremented passes it to the
     * adapter.
     */
    private int clickedItemPosition;
    /**
     * True from startStopLoading(true, ...) until startStopLoading(false, ...). It blocks scroll
     * pagination and refreshFeed while a request is pending.
     */
    private boolean isRecyclerLoading;
    /**
     * Set when a response has no next link, which stops scroll pagination. refreshFeed,
     * initVariables and onDestroyView clear it.
     */
    private boolean isRecyclerLastPage;
    /**
     * Cursor for the next page. Null means the next response is a first page, and inflateUserFeed
     * then clears the adapter before adding items.
     */
    private String currentPaginationCursor;
    private LinearLayoutManager linearLayoutManager;
    private HomeTabPresenter presenter;
    private FeedRecyclerAdapter adapter;
    private Context context;

    /**
     * Puts both values in the argument bundle, so they are restored with the fragment and read in
     * onCreateView; without arguments both fields stay 0.
     */
    static HomeTabScrollFragment newInstance(int tabType, int catId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CAT_ID, catId);
        args.putInt(ARG_TAB_TYPE, tabType);
        HomeTabScrollFragment fragment = new HomeTabScrollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // initHelpers must run before setupViews, which needs context. initViews must run before
        // the listener and setup steps, which use the view fields. Loading is started before the
        // first fetch so the scroll listener cannot begin a second request meanwhile.
        View rootView = inflater.inflate(R.layout.fragment_home_tab_scroll, container, false);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CAT_ID);
            tabType = getArguments().getInt(ARG_TAB_TYPE);
        }
        initVariables();
        initHelpers();
        initViews(rootView);
        initRecyclerListener();
        setupViews();
        startStopLoading(true, loadingFirstTime);
        // The cache path falls back to the server itself when the cache is empty, so only one
        // branch runs here.
        if (tabType == TAB_MY_NEWS) {
            getNewsFromCache();
        } else {
            getNewsFromServer();
        }
        return rootView;
    }

    private void initVariables() {
        clickedItemPosition = -1;
        isRecyclerLoading = false;
        isRecyclerLastPage = false;
        oldVisibleItemInRecycler = -1;
    }

    private void initHelpers() {
        context = getActivity();
        presenter = new HomeTabPresenter(this);
    }

    private void initViews(View v) {
        feedRecyclerView = v.findViewById(R.id.feed_recycler);
        swipeRefreshLayout = v.findViewById(R.id.feed_swipe_refresh);
        shimmerContainer = v.findViewById(R.id.empty_view);
        progressBar = v.findViewById(R.id.progress_bar);
        goUpButton = v.findViewById(R.id.go_up_button);
        networkErrorTextView = v.findViewById(R.id.network_error_text_view);
        emptyNewsConstraint = v.findViewById(R.id.empty_news_constraint);
        goToCategoriesButton = v.findViewById(R.id.go_to_categories_button);
    }

    private void setupViews() {
        // Swipe-to-refresh and the go-up button both call refreshFeed, which scrolls to the top
        // and reloads the first page.
        linearLayoutManager = new LinearLayoutManager(context);
        feedRecyclerView.setLayoutManager(linearLayoutManager);
        String currentLangCode = SettingsManager.getAppLang(context);
        boolean isUserNews = tabType == TAB_MY_NEWS;
        adapter = new FeedRecyclerAdapter(currentLangCode, isUserNews, this);
        feedRecyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        goUpButton.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this::refreshFeed);
        goUpButton.setOnClickListener((v) -> refreshFeed());
    }

    private void initRecyclerListener() {
        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 5 rows on screen, first visible row 15, 20 rows in all, so 5 + 15 >= 20
                // and the next page is requested. A first position of -1 on an empty list is
                // excluded by the last check.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // get current first visible item position
                int visibleItemFirstPos = linearLayoutManager.findFirstVisibleItemPosition();
                // paginate if last item visible in recycler
                if (!isRecyclerLoading && !isRecyclerLastPage
                        && visibleItemCount + visibleItemFirstPos >= totalItemCount
                        && visibleItemFirstPos >= 0) {
                    startStopLoading(true, loadingPagination);
                    getNewsFromServer();
                }
                // Swipe refresh is enabled only at the very top, so a pull in mid-list scrolls
                // instead of refreshing. The go-up button appears when the first visible row moves
                // up (old 10, now 8) with no load pending, and hides when it moves down.
                if (visibleItemFirstPos == 0) {
                    goUpButton.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                    if (visibleItemFirstPos < oldVisibleItemInRecycler && !isRecyclerLoading) {
                        goUpButton.setVisibility(View.VISIBLE);
                    }
                    if (visibleItemFirstPos > oldVisibleItemInRecycler) {
                        goUpButton.setVisibility(View.GONE);
                    }
                }
                Log.d(TAG, "onScrolled: "+oldVisibleItemInRecycler+" "+visibleItemFirstPos);
                oldVisibleItemInRecycler = visibleItemFirstPos;
                // Each scroll event stores the current first row and cursor, so a later cache load
                // can restore both.
                if (tabType == TAB_MY_NEWS) {
                    presenter.saveCacheDetails(new CacheDetails(visibleItemFirstPos, currentPaginationCursor));
                }
            }
        });
    }


    /**
     * Builds the filter for one request. My News sends the saved category list; a category tab
     * sends one item carrying only its id. Disabled sources and news languages come from settings,
     * and the current cursor selects the page, with null meaning the first.
     */
    private void getNewsFromServer() {
        ArrayList<Source> sources = SettingsManager.getDisabledSources(context);
        ArrayList<Language> languages =  SettingsManager.getNewsLangs(context);
        ArrayList<CategoryListItem> categories = new ArrayList<>();

        if (tabType == TAB_MY_NEWS) {
            categories = SettingsManager.getCategories(context);
        } else {
            CategoryListItem categoryListItem = new CategoryListItem();
            categoryListItem.setCategoryId(categoryId);
            categories.add(categoryListItem);
        }

        presenter.getCustomNews(categories, sources, languages, currentPaginationCursor);
    }

    /**
     * The cache result is observed with this fragment as lifecycle owner. A non-empty list is
     * appended, the saved position is scrolled to unless it is -2, loading stops, and the saved
     * cursor is taken up so the next page continues after the cached items. A null or empty result
     * goes to the server, with the first-load shimmer still showing.
     */
    private void getNewsFromCache() {
        presenter.getNewsCache().observe(this, details -> {
            if (details != null && details.getNewsList().size() > 0) {
                for (NewsListItem newsListItem : details.getNewsList()) {
                    adapter.addOneItem(newsListItem);
                }
                int position = details.getVisiblePosition();
                if (position!=-2) {
                    feedRecyclerView.scrollToPosition(position);
                }
                startStopLoading(false, loadingDefault);
                currentPaginationCursor = details.getNextCursor();
            } else {
                getNewsFromServer();
            }
        });
    }

    @Override
    public void inflateUserFeed(NewsList newsList) {
        startStopLoading(false, loadingDefault);
        networkErrorTextView.setVisibility(View.GONE);
        if (newsList.getResults().size() != 0) {
            showHideEmptyFeedLayout(false);
            if (currentPaginationCursor == null) {
                adapter.clearData();
            }
            for (NewsListItem newsListItem : newsList.getResults()) {
                adapter.addOneItem(newsListItem);
            }
            // The whole adapter list is cached, not just this page, so the cache always holds
            // everything shown so far.
            if (tabType == TAB_MY_NEWS) {
                presenter.cacheNewsList(adapter.getData());
            }
        } else {
            showHideEmptyFeedLayout(true);
        }
        // A null or empty next link ends pagination and leaves the cursor unchanged. Otherwise the
        // next cursor is stored and, for My News, saved with the current first visible row.
        if (newsList.getNext() == null || newsList.getNext().isEmpty()) {
            isRecyclerLastPage = true;
        } else {
            currentPaginationCursor = newsList.getNextCursor();
            if (tabType == TAB_MY_NEWS) {
                int visibleFirstPos = linearLayoutManager.findFirstVisibleItemPosition();
                presenter.saveCacheDetails(new CacheDetails(visibleFirstPos, currentPaginationCursor));
            }
        }
    }

    /**
     * The click listener is set each time the layout is shown. It opens the sources settings for a
     * result only while the fragment still has a context and is not being removed.
     */
    private void showHideEmptyFeedLayout(boolean show) {
        if (show) {
            emptyNewsConstraint.setVisibility(View.VISIBLE);
            goToCategoriesButton.setOnClickListener((v) -> {
                if (context != null && !this.isRemoving()) {
                    Intent settingsSourcesIntent = new Intent(context, SettingsSourcesActivity.class);
                    // REQUEST_EDIT_SOURCES is matched in onActivityResult to reload the feed after
                    // sources change.
                    startActivityForResult(settingsSourcesIntent, Stat.REQUEST_EDIT_SOURCES);
                }
            });
        } else {
            emptyNewsConstraint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetNewsFailure() {
        // The retry reuses the same cursor, so the failed page is requested again. Loading is not
        // stopped, so the indicators keep running and pagination stays blocked. A retry follows
        // every failure, one second apart.
        networkErrorTextView.setVisibility(View.VISIBLE);
        // get news after 1s delay
        new Handler().postDelayed(this::getNewsFromServer, 1000);
    }

    /**
     * Starting shows only the indicator for the given kind. Stopping hides all three whatever kind
     * was started, so one stop call ends any load.
     */
    private void startStopLoading(boolean showLoading, int loadingType) {
        if (showLoading) {
            isRecyclerLoading = true;
            switch (loadingType) {
                case loadingFirstTime:
                    shimmerContainer.setVisibility(View.VISIBLE);
                    shimmerContainer.startShimmer();
                    break;
                case loadingPagination:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case loadingRefresh:
                    swipeRefreshLayout.setRefreshing(true);
                    break;
                case loadingDefault: break;
            }
        } else {
            isRecyclerLoading = false;
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /** reload feed from the first page */
    @Override
    public void refreshFeed() {
        if(!isRecyclerLoading) {
            if(feedRecyclerView.getChildCount()>0) {
                feedRecyclerView.scrollToPosition(0);
            }
            isRecyclerLastPage = false;
            currentPaginationCursor = null;
            oldVisibleItemInRecycler = 0;
            startStopLoading(true, loadingRefresh);
            getNewsFromServer();
        }
    }


    @Override
    public void onFeedItemClicked(NewsListItem newsListItem, int position, int subPosition) {
        // The position is kept so the later read-count response updates the row that was tapped.
        openWebView(newsListItem.getLink(), newsListItem.getTitle());
        clickedItemPosition = position;
        incrementCounter(newsListItem);
    }

    @Override
    public void onFeedItemMenuClicked(NewsListItem newsListItem) {
        // Labels come from resources set to the app's own language, not the device locale. Each
        // button is checked for null before use. Saving closes the sheet; sharing leaves it open.
        if (context != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            bottomSheetDialog.setContentView(R.layout.search_bottom_sheet);
            bottomSheetDialog.setCancelable(true);
            Resources resources = LangHelper.setLocale(context, SettingsManager.getAppLang(context));

            Button saveToBookmarks = bottomSheetDialog.findViewById(R.id.save_item_search);
            if (saveToBookmarks!=null) {
                saveToBookmarks.setText(resources.getString(R.string.save_to_bookmarks));
                saveToBookmarks.setOnClickListener(v -> {
                    saveNewsToBookmark(newsListItem);
                    bottomSheetDialog.dismiss();
                });
            }

            Button share = bottomSheetDialog.findViewById(R.id.share_item_search);
            if (share!=null) {
                share.setText(resources.getString(R.string.share));
                share.setOnClickListener(v -> {
                    shareInfo(newsListItem.getTitle(), newsListItem.getLink());
                });
            }

            bottomSheetDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is told after the fragment's own teardown.
        presenter.onDestroy();
    }


    private void openWebView(String link, String title) {
        if (context == null) {
            return;
        }
        ((FlipFeedParentActivityListener) context).onCurrentFeedItemHidden();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    private void saveNewsToBookmark(NewsListItem newsListItem) {
        // The stored user id is a string: null or the text "null" counts as logged out, and any
        // other value is parsed as an int. When logged out, MainActivity shows its login sheet;
        // other hosts open the login screen for a result.
        String userId = UserManager.getUserId(context);
        if (userId != null && !userId.equals("null")) {
            presenter.postBookmark(newsListItem.getId(), Integer.valueOf(userId));
        } else {
            if (getActivity()!=null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showLoginSheet(MainActivity.SHEET_BOOKMARKS);
            } else {
                Intent intent = new Intent(context, AuthorizationActivity.class);
                // REQUEST_AUTH_ACTIVITY is matched in onActivityResult to reattach fragments after
                // a successful login.
                startActivityForResult(intent, Stat.REQUEST_AUTH_ACTIVITY);
            }
        }
    }


    @Override
    public void bookmarkPosted() {
        CustomToastBuilder.showToast(context, R.string.bookmark_saved);
    }

    private void incrementCounter(NewsListItem newsListItem) {
        // A missing device id falls back to the guest id, so the counter request always carries
        // some id.
        String deviceId = UserManager.getDeviceId(context);
        if (deviceId== null) {
            deviceId = UserManager.getGuestId(context);
        }
        presenter.postReadIncrement(String.valueOf(newsListItem.getId()), deviceId);
    }

    @Override
    public void onCounterIncremented(String counter) {
        // Uses the most recent tap, so if two taps happen before the first response, both results
        // land on the second row.
        adapter.incrementCounter(counter, clickedItemPosition);
    }

    /**
     * Left empty: in this fragment, paging is driven by the scroll listener.
     */
    @Override
    public void onPageRequested(int position) {

    }

    private void shareInfo(String newsTitle, String newsShareLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Builds the shared text as the title, a blank line, the localized download prompt, then
        // the redirect prefix joined to the raw news link.
        String messageToShare = newsTitle + "\n \n";
        messageToShare += getResources().getString(R.string.download_app_now) + "\n";
        messageToShare += "https://news-share.example/link.php?redirect=";
        messageToShare += newsShareLink;
        intent.putExtra(Intent.EXTRA_TEXT, messageToShare);
        context.startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_news)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, an OK result makes MainActivity reattach its fragments; any other result
        // only logs.
        if (requestCode==Stat.REQUEST_AUTH_ACTIVITY && getActivity()!=null) {
            Log.d(TAG, "onActivityResult: finished"+resultCode);
            if (resultCode==Activity.RESULT_OK && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).reattachFragments();
            }

        }

        // After sources change, MainActivity rebuilds its home feed. In CategoryNewsActivity this
        // fragment reloads itself in place and then tells the activity.
        if (requestCode==Stat.REQUEST_EDIT_SOURCES && resultCode==Activity.RESULT_OK && getActivity()!=null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).reattachHomeFeed();
            }
            if (getActivity() instanceof CategoryNewsActivity) {
                // The pagination state and the cursor are reset here as well, so the response
                // replaces the list with the first page.
                initVariables();
                currentPaginationCursor = null;
                showHideEmptyFeedLayout(false);
                // The shimmer placeholder is shown while the feed reloads.
                startStopLoading(true, loadingFirstTime);
                getNewsFromServer();
                ((CategoryNewsActivity)getActivity()).notifySourcesChanged();
            }
        }
    }



    @Override
    public void onDestroyView() {
        // onCreateView's initVariables does not clear the cursor. Resetting it here means a
        // recreated view starts from the first page rather than from a stale cursor.
        isRecyclerLastPage = false;
        currentPaginationCursor = null;
        super.onDestroyView();
    }
}
