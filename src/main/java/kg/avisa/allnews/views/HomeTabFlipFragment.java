/*
 * Shows a news feed one page at a time in a flip view, for either the user's personalised "my
 * news" tab or a single category tab. onCreateView reads the tab arguments, builds the presenter
 * and adapter, shows the shimmer placeholder, then loads the first page from the cache (my news)
 * or from the server. The presenter answers through inflateUserFeed, onGetNewsFailure,
 * bookmarkPosted and onCounterIncremented. Paging is cursor-based: reaching the last page in
 * onFlippedToPage requests the next page, and a refresh clears the cursor. The isRecyclerLoading
 * flag, set and cleared only through startStopLoading, keeps refreshes and page requests from
 * overlapping.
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
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapter;
import kg.avisa.allnews.adapters.feedFlipViewAdapter.FeedFlipperAdapterListener;
import kg.avisa.allnews.customViews.flipView.CustomFlipView;
import kg.avisa.allnews.customViews.flipView.OverFlipMode;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.presenters.HomeTabPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class HomeTabFlipFragment extends Fragment implements
        MVPContract.HomeTabView, FeedFlipperAdapterListener, CustomFlipView.OnFlipListener, CustomFlipView.OnOverFlipListener, HomeFragment.RefreshableFeedFragment {

    private static final String TAG = "HomeTabFlipFragment";
    private static final String ARG_TAB_TYPE = "TAB_TYPE";
    private static final String ARG_CAT_ID = "CAT_ID";
    /**
     * Only TAB_MY_NEWS is compared below, so any other tab type, TAB_CATEGORY included, is handled
     * as a single-category tab that uses categoryId.
     */
    static final int TAB_MY_NEWS = 1009;
    static final int TAB_CATEGORY = 1010;
    static final int DEFAULT_CATEGORY_ID = 0;

    /**
     * Mode ids for startStopLoading, which picks the indicator to show. loadingDefault matches no
     * case there and is only passed when stopping.
     */
    private static final int loadingFirstTime = 1;
    private static final int loadingPagination = 2;
    private static final int loadingRefresh = 3;
    private static final int loadingDefault = 4;
    /**
     * Each instance keeps its own value, for its own flip view. initVariables and refreshFeed
     * reset it.
     */
    private int oldVisibleItemInRecycler;

    /**
     * Only read for category tabs, where getNewsFromServer wraps it in a one-item category list.
     */
    private int categoryId;
    private int tabType;

    private Context context;
    private HomeTabPresenter presenter;
    private FeedFlipperAdapter adapter;
    /**
     * True from startStopLoading(true, ...) until startStopLoading(false, ...). While it is set,
     * refreshFeed and paging do nothing. A failed request does not clear it, so it stays set
     * during the retries.
     */
    private boolean isRecyclerLoading;

    /**
     * A value of -1 means no item has been opened yet. onCounterIncremented needs both values to
     * update the item the user opened.
     */
    private int clickedItemPosition;
    private int clickedItemSubPosition;
    /**
     * A null cursor means the next response is a first page: inflateUserFeed then replaces the
     * adapter's data instead of appending to it.
     */
    private String currentPaginationCursor;
    /**
     * Set when a response has no next link; it stops paging until refreshFeed or a sources change
     * resets it.
     */
    private boolean isRecyclerLastPage;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout shimmerContainer;
    private ProgressBar progressBar;
    private TextView networkErrorTextView;
    private ConstraintLayout emptyNewsConstraint;
    private CustomFlipView flipView;

    private Button goToCategoriesButton;
    private Button goUpButton;

    /**
     * The values go into the argument bundle rather than fields, so they survive the fragment
     * being recreated; onCreateView reads them back.
     */
    static HomeTabFlipFragment newInstance(int tab_type, int cat_id){
        Bundle args = new Bundle();
        args.putInt(ARG_CAT_ID, cat_id);
        args.putInt(ARG_TAB_TYPE, tab_type);

        HomeTabFlipFragment fragment = new HomeTabFlipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tab_flip, container, false);

        // With no arguments both fields stay 0, which takes the category path with category id 0.
        if(getArguments() != null){
            categoryId = getArguments().getInt(ARG_CAT_ID);
            tabType = getArguments().getInt(ARG_TAB_TYPE);
        }

        // The order matters: setupViews needs the context from initHelpers and the views from
        // initViews, and startStopLoading touches the shimmer view.
        initVariables();
        initHelpers();
        initViews(rootView);
        setupViews();
        startStopLoading(true, loadingFirstTime);

        if (tabType == TAB_MY_NEWS) {
            getNewsFromCache();
        } else {
            getNewsFromServer();
        }

        return rootView;
    }

    /**
     * Leaves currentPaginationCursor alone; callers that want a first page set it to null
     * themselves.
     */
    private void initVariables(){
        clickedItemPosition = -1;
        clickedItemSubPosition = -1;
        isRecyclerLoading = false;
        isRecyclerLastPage = false;
        oldVisibleItemInRecycler = -1;
    }

    private void initHelpers(){
        context = getActivity();
        presenter = new HomeTabPresenter(this);
    }

    private void initViews(View view){
        flipView = view.findViewById(R.id.flip_view);
        swipeRefreshLayout = view.findViewById(R.id.feed_swipe_refresh);
        shimmerContainer = view.findViewById(R.id.empty_view);
        progressBar = view.findViewById(R.id.progress_bar);
        networkErrorTextView = view.findViewById(R.id.network_error_text_view);
        goUpButton = view.findViewById(R.id.go_up_button);
        emptyNewsConstraint = view.findViewById(R.id.empty_news_constraint);
        goToCategoriesButton = view.findViewById(R.id.go_to_categories_button);
    }

    private void setupViews(){
        flipView.setOnFlipListener(this);
        flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        flipView.setOnOverFlipListener(this);

        String appLangCode = SettingsManager.getAppLang(context);
        boolean isMyNews = tabType == TAB_MY_NEWS;
        // The adapter is given the app language and the my-news flag, and gets this fragment as
        // its listener for clicks and page requests.
        adapter = new FeedFlipperAdapter(appLangCode, isMyNews, this);
        flipView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        goUpButton.setVisibility(View.GONE);

        // Pulling to refresh and tapping the go-up button both run the same reset in refreshFeed.
        swipeRefreshLayout.setOnRefreshListener(this::refreshFeed);
        goUpButton.setOnClickListener(view -> refreshFeed());
    }

    /**
     * The request sends the disabled sources and the chosen news languages. For my news the
     * category list is the user's saved categories; otherwise it is just categoryId. The current
     * cursor is sent as well (null for a first page), and the answer arrives later in
     * inflateUserFeed or onGetNewsFailure.
     */
    private void getNewsFromServer(){
        ArrayList<Source> sources = SettingsManager.getDisabledSources(context);
        ArrayList<Language> languages = SettingsManager.getNewsLangs(context);
        ArrayList<CategoryListItem> categoryList = new ArrayList<>();

        if (tabType == TAB_MY_NEWS) {
            categoryList = SettingsManager.getCategories(context);
        } else {
            CategoryListItem cat = new CategoryListItem();
            cat.setCategoryId(categoryId);
            categoryList.add(cat);
        }

        presenter.getCustomNews(categoryList, sources, languages, currentPaginationCursor);
    }

    private void getNewsFromCache(){
        presenter.getNewsCache().observe(this, cacheDetails -> {
            // A null or empty cache falls back to the server, so the first-time shimmer stays
            // until inflateUserFeed stops it.
            if (cacheDetails != null && cacheDetails.getNewsList().size() > 0) {
                adapter.addData(cacheDetails.getNewsList());
                int visiblePosition = cacheDetails.getVisiblePosition();
                // A stored position of -2 is not flipped to, so the feed stays on its first page.
                if (visiblePosition != -2) {
                    flipView.flipTo(visiblePosition);
                }
                startStopLoading(false, loadingDefault);
                // Restoring the cursor lets the next page request continue after the cached pages
                // instead of fetching the first page again.
                currentPaginationCursor = cacheDetails.getNextCursor();
            } else {
                getNewsFromServer();
            }
        });
    }

    @Override
    public void inflateUserFeed(NewsList newsList) {
        startStopLoading(false, loadingDefault);
        networkErrorTextView.setVisibility(View.GONE);

        // An empty result shows the empty-feed layout but does not clear items already in the
        // adapter.
        if (newsList.getResults().size() != 0) {
            showHideEmptyFeedLayout(false);
            // For example, after refreshFeed the cursor is null, so the old pages are dropped just
            // before the fresh first page is added.
            if (currentPaginationCursor == null) adapter.clearData();
            adapter.addData(newsList.getResults());

            if (tabType == TAB_MY_NEWS) {
                // The whole adapter list is cached, not only the page that just arrived, so the
                // cache always matches what the reader can flip through.
                presenter.cacheNewsList(adapter.getData());
            }
        } else {
            showHideEmptyFeedLayout(true);
        }

        // The presence of a next link decides whether more pages exist, but the cursor itself
        // comes from getNextCursor.
        if (newsList.getNext() != null && !newsList.getNext().isEmpty()) {
            currentPaginationCursor = newsList.getNextCursor();
            if (tabType == TAB_MY_NEWS) {
                int currentPosition = flipView.getCurrentPage();
                presenter.saveCacheDetails(new CacheDetails(currentPosition, currentPaginationCursor));
            }
        } else {
            // With the flag set, reaching the last page in onFlippedToPage no longer fires a
            // request.
            isRecyclerLastPage = true;
        }
    }

    private void showHideEmptyFeedLayout(boolean show){
        if (show) {
            emptyNewsConstraint.setVisibility(View.VISIBLE);
            // The click listener is set again each time the layout is shown. The guard skips the
            // launch once the fragment is being removed or has no context.
            goToCategoriesButton.setOnClickListener(view -> {
                if (context != null && !HomeTabFlipFragment.this.isRemoving()) {
                    Intent intent = new Intent(context, SettingsSourcesActivity.class);
                    // REQUEST_EDIT_SOURCES is handled in onActivityResult.
                    startActivityForResult(intent, Stat.REQUEST_EDIT_SOURCES);
                }
            });
        } else {
            emptyNewsConstraint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetNewsFailure() {
        networkErrorTextView.setVisibility(View.VISIBLE);
        // Retries the same request, with the same cursor, after one second. This code sets no
        // retry limit, and the loading indicators stay as they were.
        new Handler().postDelayed(this::getNewsFromServer, 1000);
    }

    private void startStopLoading(boolean loading, int callbackId) {
        // Starting sets the flag and shows one indicator chosen by the mode; stopping hides all
        // three indicators whatever mode started them.
        if (loading) {
            isRecyclerLoading = true;
            switch (callbackId) {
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
            }
        } else {
            isRecyclerLoading = false;
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshFeed() {
        if (!isRecyclerLoading) {
            // Flips back to page 0 and clears the cursor and the last-page flag, so the response
            // from getNewsFromServer replaces the list. Calls made while loading are ignored.
            adapter.clearTempItems();
            flipView.smoothFlipTo(0);
            isRecyclerLastPage = false;
            currentPaginationCursor = null;
            oldVisibleItemInRecycler = 0;
            startStopLoading(true, loadingRefresh);
            getNewsFromServer();
        }
    }

    @Override
    public void onFeedItemClicked(NewsListItem newsListItem, int position, int subPosition) {
        // The positions are recorded here because the read counter comes back later, in
        // onCounterIncremented.
        openWebView(newsListItem.getLink(), newsListItem.getTitle());
        clickedItemPosition = position;
        clickedItemSubPosition = subPosition;
        incrementCounter(newsListItem);
    }

    @Override
    public void onFeedItemMenuClicked(NewsListItem newsListItem) {
        if (context == null) return;

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(R.layout.search_bottom_sheet);
        mBottomSheetDialog.setCancelable(true);

        // Resources localised to the app language, so the sheet's button texts follow the app
        // setting rather than the device locale.
        Resources resources = LangHelper.setLocale(context, SettingsManager.getAppLang(context));

        Button mSaveButton = mBottomSheetDialog.findViewById(R.id.save_item_search);
        if (mSaveButton != null) {
            mSaveButton.setText(resources.getString(R.string.save_to_bookmarks));
            mSaveButton.setOnClickListener(v -> {
                saveNewsToBookmark(newsListItem);
                mBottomSheetDialog.dismiss();
            });
        }

        Button mShareButton = mBottomSheetDialog.findViewById(R.id.share_item_search);
        if (mShareButton != null) {
            mShareButton.setText(resources.getString(R.string.share));
            mShareButton.setOnClickListener(v -> shareInfo(newsListItem.getTitle(), newsListItem.getLink()));
        }

        mBottomSheetDialog.show();
    }

    @Override
    public void onFlippedToPage(CustomFlipView view, int position, long id) {
        // The host activity must implement FlipFeedParentActivityListener, because the context is
        // cast to it on every flip.
        if (context != null) {
            ((FlipFeedParentActivityListener) context).onCurrentFeedItemHidden();
        }

        // For example, with 20 pages, flipping to position 19 requests the next page, unless the
        // last page was reached or a request is already running.
        if (position + 1 == flipView.getPageCount()){
            if (!isRecyclerLastPage && !isRecyclerLoading){
                startStopLoading(true, loadingPagination);
                getNewsFromServer();
            }
        }

        int currentPosition = flipView.getCurrentPage();

        // Pull-to-refresh is enabled only on the first page, so pulling down elsewhere flips pages
        // instead of refreshing.
        if (currentPosition == 0) {
            goUpButton.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
            // set button visible on going up and hide on going down
            if (currentPosition < oldVisibleItemInRecycler && !isRecyclerLoading){
                goUpButton.setVisibility(View.VISIBLE);
            }
            if (currentPosition > oldVisibleItemInRecycler){
                goUpButton.setVisibility(View.GONE);
            }
        }

        oldVisibleItemInRecycler = currentPosition;

        // Saving the position and cursor on every flip lets the my-news tab reopen on the same
        // page with paging able to continue.
        if (tabType == TAB_MY_NEWS) {
            presenter.saveCacheDetails(new CacheDetails(currentPosition, currentPaginationCursor));
        }
    }

    @Override
    public void onPageRequested(int position) {
        flipView.smoothFlipTo(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Opens the article in WebViewActivity and tells the host that the current feed item is
     * hidden. Both steps are skipped when the fragment is detached.
     */
    private void openWebView(String newsUrl, String newsTitle){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("link", newsUrl);
        intent.putExtra("title", newsTitle);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
            ((FlipFeedParentActivityListener) getActivity()).onCurrentFeedItemHidden();
        }
    }

    private void saveNewsToBookmark(NewsListItem item) {
        String userId = UserManager.getUserId(context);

        // A stored user id of the text "null" counts as logged out, the same as a missing id;
        // otherwise the id is parsed as an integer for the bookmark request.
        if (userId != null && !userId.equals("null")) {
            presenter.postBookmark(item.getId(), Integer.valueOf(userId));
        } else {
            // Inside MainActivity the login sheet is shown in place; in any other host the
            // authorization screen is launched for a result.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showLoginSheet(MainActivity.SHEET_BOOKMARKS);
            } else {
                Intent intent = new Intent(context, AuthorizationActivity.class);
                // REQUEST_AUTH_ACTIVITY is handled in onActivityResult.
                startActivityForResult(intent, Stat.REQUEST_AUTH_ACTIVITY);
            }
        }
    }

    @Override
    public void bookmarkPosted() {
        CustomToastBuilder.showToast(context, R.string.bookmark_saved);
    }

    private void incrementCounter(NewsListItem item){
        String deviceId = UserManager.getDeviceId(context);
        // Guests without a device id are counted under their guest id instead.
        if (deviceId == null) deviceId = UserManager.getGuestId(context);
        presenter.postReadIncrement(String.valueOf(item.getId()), deviceId);
    }

    @Override
    public void onCounterIncremented(String counter) {
        // The clicked positions are never reset, so each counter reply updates the item opened
        // most recently.
        if (clickedItemPosition != -1 && clickedItemSubPosition != -1) {
            adapter.incrementCounter(counter, clickedItemPosition, clickedItemSubPosition);
        }
    }

    private void shareInfo(String title, String link){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the title, a blank line, the localised promotional line, then a
        // redirect address followed by the article link.
        String shareBody = title + "\n \n";
        shareBody = shareBody + getResources().getString(R.string.download_app_now) + "\n";
        shareBody = shareBody + "https://news.example/link.php?redirect=";
        shareBody = shareBody + link;
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_news)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After sign-in succeeds inside MainActivity, its fragments are reattached; the result
        // code is logged in every case.
        if (requestCode == Stat.REQUEST_AUTH_ACTIVITY && getActivity() != null) {
            Log.d(TAG, "onActivityResult: finished" + resultCode);
            if (resultCode == Activity.RESULT_OK && getActivity() instanceof MainActivity) ((MainActivity) getActivity()).reattachFragments();
        }
        if (requestCode == Stat.REQUEST_EDIT_SOURCES &&
                resultCode == Activity.RESULT_OK && getActivity() != null) {

            // Inside MainActivity the whole home feed is rebuilt. Inside CategoryNewsActivity this
            // fragment reloads itself in place and then tells the activity.
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).reattachHomeFeed();

            if (getActivity() instanceof CategoryNewsActivity) {
                // Resets the click and paging state and clears the cursor, so the new response
                // replaces the items loaded with the old sources.
                initVariables();
                currentPaginationCursor = null;
                showHideEmptyFeedLayout(false);
                startStopLoading(true, loadingFirstTime);
                getNewsFromServer();
                ((CategoryNewsActivity) getActivity()).notifySourcesChanged();
            }
        }
    }

    @Override
    public void onOverFlip(CustomFlipView view, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {

    }
}
