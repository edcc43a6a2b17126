/*
 * Shows a top-news banner and list, plus a search bar that opens into an input field and waits for
 * a 600 ms pause in typing before asking the presenter for page 1 of results. Further pages are
 * requested as the results list scrolls, through a PaginationScrollListener. The typing path, the
 * scroll listener and the presenter callbacks (inflateSearchResults, onInflateSearchFailure)
 * coordinate through three shared fields: the loading flag, the last-page flag and the current
 * page number. Tapping an item opens it in WebViewActivity and posts a read count. Its menu offers
 * a bookmark, which needs a signed-in user, and a share.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.PaginationScrollListener;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.NewsBannerAdapter;
import kg.avisa.allnews.adapters.SearchItemsAdapter;
import kg.avisa.allnews.customViews.SlideViewPager;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.presenters.SearchPresenter;

public class SearchFragment extends Fragment implements MVPContract.SearchView, SearchItemsAdapter.SearchItemsAdapterListener {

    /**
     * onStop sets the page to one below this value, so the next loadMoreItems increment lands back
     * on it.
     */
    private static final int PAGINATION_FIRST_PAGE = 1;
    private static final String TAG = "SearchFragment";
    // request code for the authorization screen started from this fragment
    private static final int REQUEST_FROM_SEARCH = 1707;
    /**
     * Created in onCreateView with this fragment as its view, so its results come back through the
     * MVPContract.SearchView methods below.
     */
    private SearchPresenter presenter;

    private LinearLayout searchResultsCover;
    private TextView searchTextView, notFoundTextView;
    private EditText searchEditText;
    private ConstraintLayout searchBarConstraint;
    private ImageButton clearQueryButton;
    private ImageButton searchButton;
    private ProgressBar searchProgressBar;
    private Context context;

    //news top views;
    private ShimmerFrameLayout topNewsShimmer;
    private SlideViewPager topNewsBanner;
    private RecyclerView topNewsRecyclerView;
    private ProgressBar  recyclerLoadingProgressBar;


    //recycler with searched news list views;
    private RecyclerView resultsRecyclerView;
    /**
     * Holds the search results; it is emptied on each new first page, on empty text and whenever
     * the search widget opens.
     */
    SearchItemsAdapter searchItemsAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Holds the pending debounced search; each text change cancels it and afterTextChanged
     * schedules a new Timer.
     */
    Timer timer;
    /**
     * True while a page request is in flight; the pagination listener reads it through isLoading.
     */
    boolean IS_RECYCLER_ITEMS_LOADING = false;
    boolean IS_RECYCLER_LAST_PAGE = false;
    /**
     * Passed to the pagination listener as its total page count.
     */
    private int RECYCLERVIEW_PAGE_LIMIT = 15;
    /**
     * Page number sent with the next search request.
     */
    int CURRENT_PAGINATION_PAGE = PAGINATION_FIRST_PAGE;

    /**
     * Set when the debounced search fires and cleared when the widget closes; while it is null,
     * loadMoreItems sends no request.
     */
    String currentSearchQuery;
    /**
     * Background resource ids resolved from theme attributes in initViews; they stay 0 until then.
     */
    private int search_widget_bg_selected = 0;
    private int search_widget_bg_unselected = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the presenter must exist before getTopNews calls it, and initViews must
        // run before the listener setup that uses its views.
        View root = inflater.inflate(R.layout.fragment_search_new, container, false);
        context = getContext();
        presenter = new SearchPresenter(this);
        initViews(root);
        setListeners();
        setSearchEditTextListener();
        initRecyclerPagination();
        getTopNews();

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets pagination so the next load starts from page 1 (loadMoreItems advances the page
        // before it searches). The current query is kept.
        IS_RECYCLER_ITEMS_LOADING = false;
        IS_RECYCLER_LAST_PAGE = false;
        CURRENT_PAGINATION_PAGE = PAGINATION_FIRST_PAGE - 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting out its pause is dropped with the view, so it never runs after
        // the fragment has left its activity.
        if(timer != null) {
            timer.cancel();
        }
    }

    private void initViews(View root){
        searchEditText = root.findViewById(R.id.search_bar_edit_text);
        // The input stays hidden until the bar is tapped, which calls
        // toggleSearchWidgetState(true).
        searchEditText.setVisibility(View.GONE);
        searchTextView = root.findViewById(R.id.search_bar_text_view);
        searchBarConstraint = root.findViewById(R.id.search_bar_constraint);
        searchButton = root.findViewById(R.id.search_image_button);
        clearQueryButton = root.findViewById(R.id.clear_search_button);

        searchProgressBar = root.findViewById(R.id.search_progress_bar);
        searchResultsCover = root.findViewById(R.id.search_results_cover);
        notFoundTextView = root.findViewById(R.id.not_found_text_view);

        topNewsRecyclerView = root.findViewById(R.id.search_recommendations_recycler);
        topNewsShimmer = root.findViewById(R.id.search_recommend_shimmer);
        topNewsBanner = root.findViewById(R.id.search_recommendations_slider);

        resultsRecyclerView = root.findViewById(R.id.search_results_recycler_view);
        linearLayoutManager = new LinearLayoutManager(context);
        //configure recycler view to show fall-down animation when data is inflated
        resultsRecyclerView.setLayoutManager(linearLayoutManager);
        LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        resultsRecyclerView.setLayoutAnimation(layoutAnimation);
        searchItemsAdapter = new SearchItemsAdapter(this);//custom adapter
        resultsRecyclerView.setAdapter(searchItemsAdapter);
        recyclerLoadingProgressBar = root.findViewById(R.id.search_results_progress_bar);
        showHideResultsProgressBar(false);

        // One TypedValue is reused for both lookups; resourceId is read after each call, so the
        // second resolve does not overwrite the first result.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.search_selected, outValue, true);
        search_widget_bg_selected = outValue.resourceId;
        context.getTheme().resolveAttribute(R.attr.search_unselected, outValue, true);
        search_widget_bg_unselected = outValue.resourceId;
    }

    private void setListeners(){
        // The clear button closes the whole search widget, not only the text.
        clearQueryButton.setOnClickListener(v -> toggleSearchWidgetState(false));

        searchBarConstraint.setOnClickListener(v -> {
            // A tap on an already open bar does nothing, so the results are not cleared again.
            if(searchEditText.getVisibility() != View.VISIBLE){
                toggleSearchWidgetState(true);
            }
        });
        resultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
                // Any change in scroll state, including the start of a drag, hides the keyboard.
                showHideKeyboard(false);
            }
        });
        // An empty click listener makes the cover clickable, so it takes taps that would otherwise
        // reach the content behind it.
        searchResultsCover.setOnClickListener(v -> {});
    }

    private void setSearchEditTextListener(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here means that only the last edit in a burst runs a search: typing
                // "a" and then "ab" 300 ms later cancels the first timer, and "ab" is searched 600
                // ms after the second keystroke.
                if(timer != null) {
                    timer.cancel();
                }
            }
            @Override
            public void afterTextChanged(final Editable editable) {
                if(!editable.toString().equals(""))
                {
                    // TimerTask runs on the Timer's own thread, so all view and state changes are
                    // posted to the UI thread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //noinspection ConstantConditions
                            getActivity().runOnUiThread(() -> {
                                isSearchLoading(true);
                                // Resetting to page 1 and clearing the last-page flag lets
                                // searchQuery's guard pass and makes inflateSearchResults replace
                                // the list, not append to it; the loading flag keeps the scroll
                                // listener from requesting during this request.
                                IS_RECYCLER_ITEMS_LOADING = true;
                                CURRENT_PAGINATION_PAGE = PAGINATION_FIRST_PAGE;
                                IS_RECYCLER_LAST_PAGE = false;
                                currentSearchQuery = editable.toString();
                                searchQuery(currentSearchQuery);
                            });
                        }
                    }, 600);
                } else {
                    // Empty text clears the results at once; the pending search was already
                    // cancelled in onTextChanged.
                    searchItemsAdapter.clearData();
                }
            }
        });
    }

    private void initRecyclerPagination() {
        resultsRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The loading flag is raised before the request and is lowered in
                // inflateSearchResults or onInflateSearchFailure. The page advances even when no
                // request is sent. For example, with page 1 shown, a scroll moves the page to 2,
                // and searchQuery shows the bottom progress bar and asks for page 2.
                IS_RECYCLER_ITEMS_LOADING= true;
                CURRENT_PAGINATION_PAGE += 1;
                if(currentSearchQuery != null && !IS_RECYCLER_LAST_PAGE){
                    searchQuery(currentSearchQuery);
                }
            }

            @Override
            public int getTotalPageCount() {
                return RECYCLERVIEW_PAGE_LIMIT;
            }

            @Override
            public boolean isLastPage() {
                return IS_RECYCLER_LAST_PAGE;
            }

            @Override
            public boolean isLoading() {
                return IS_RECYCLER_ITEMS_LOADING;
            }
        });
    }

    //==============get news==================
    private void getTopNews(){
        // A shimmer placeholder stands in for the list until inflateTopNews or a retry replaces
        // it.
        topNewsShimmer.setVisibility(View.VISIBLE);
        topNewsShimmer.startShimmer();
        topNewsRecyclerView.setVisibility(View.GONE);
        presenter.getTopNews();
    }
    @Override
    public void inflateTopNews(ArrayList<NewsListItem> resultsList) {
        topNewsShimmer.setVisibility(View.GONE);
        topNewsShimmer.stopShimmer();
        topNewsRecyclerView.setVisibility(View.VISIBLE);
        NewsBannerAdapter adapter = new NewsBannerAdapter();
        // The first three items feed the banner, so the list must hold at least three items or get
        // throws.
        for (int i=1; i<=3; i++){
            adapter.addData(resultsList.get(i - 1));
        }
        adapter.notifyDataSetChanged();

        topNewsBanner.setAdapter(adapter);
        topNewsBanner.startTimer();
        topNewsBanner.initPageChangeListener();


        topNewsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        SearchItemsAdapter topNewsAdapter = new SearchItemsAdapter(this);//custom adapter
        topNewsRecyclerView.setAdapter(topNewsAdapter);
        // The full list, including the three banner items, is also shown below the banner.
        topNewsAdapter.addData(resultsList);
    }

    @Override
    public void onTopNewsFailure() {
        // Retries after one second, again on every failure, with no limit.
        new Handler().postDelayed(this::getTopNews, 1000);
    }

    //==============search news==================
    final void searchQuery(String query) {
        if(!IS_RECYCLER_LAST_PAGE){
            // The first page uses the large progress bar set by the debounce path; only later
            // pages show the bar at the bottom of the list.
            if(CURRENT_PAGINATION_PAGE != PAGINATION_FIRST_PAGE){
                showHideResultsProgressBar(true);
            }
            presenter.searchNews(query, CURRENT_PAGINATION_PAGE);
        }
    }

    @Override
    public void inflateSearchResults(NewsList searchResult) {
        isSearchLoading(false);
        IS_RECYCLER_ITEMS_LOADING = false;
        showHideResultsProgressBar(false);
        // Page 1 replaces the adapter contents; later pages are appended.
        if(CURRENT_PAGINATION_PAGE == PAGINATION_FIRST_PAGE){
            searchItemsAdapter.clearData();
        }
        if(searchResult.getResults().size() > 0){
            notFoundTextView.setVisibility(View.GONE);
            for (NewsListItem item: searchResult.getResults()){
                searchItemsAdapter.addOneItem(item);
            }
            if(CURRENT_PAGINATION_PAGE == PAGINATION_FIRST_PAGE){
                // The fall-down animation plays only for a fresh result set, not for appended
                // pages.
                resultsRecyclerView.scheduleLayoutAnimation();
            }
            // A null next link marks the last page, so later scrolls request nothing until a new
            // query clears the flag.
            if(searchResult.getNext() == null){
                IS_RECYCLER_LAST_PAGE = true;
            }
        }else{
            // An empty page, even one after the first, clears the list and shows the not-found
            // text.
            notFoundTextView.setVisibility(View.VISIBLE);
            searchItemsAdapter.clearData();
        }
    }

    @Override
    public void onInflateSearchFailure() {
        isSearchLoading(false);
        // Clearing the loading flag lets the pagination listener request again on the next scroll,
        // and stepping the page back makes that request ask for the failed page again.
        IS_RECYCLER_ITEMS_LOADING = false;
        CURRENT_PAGINATION_PAGE -= 1;
        showHideResultsProgressBar(false);
        CustomToastBuilder.showToast(context, R.string.smth_went_wrong);
    }


    // ================UI interaction==================

    private void toggleSearchWidgetState(boolean show) {
        if(show){
            // Opening the widget drops any results left from an earlier search.
            searchItemsAdapter.clearData();
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            showHideKeyboard(true);
            searchTextView.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.VISIBLE);
            searchResultsCover.setVisibility(View.VISIBLE);
            clearQueryButton.setVisibility(View.VISIBLE);
            searchBarConstraint.setBackgroundResource(search_widget_bg_selected);
        }else{
            showHideKeyboard(false);
            searchTextView.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.GONE);
            clearQueryButton.setVisibility(View.GONE);
            searchResultsCover.setVisibility(View.GONE);
            // The query is nulled before setText(""), and that setText triggers the watcher:
            // onTextChanged cancels any pending timer and afterTextChanged clears the adapter.
            currentSearchQuery = null;
            searchEditText.setText("");
            searchBarConstraint.setBackgroundResource(search_widget_bg_unselected);
        }
    }

    final void isSearchLoading(boolean loading) {
        if(loading){
            notFoundTextView.setVisibility(View.GONE);
            searchProgressBar.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            searchProgressBar.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    //show/hide pagination progress bar on recycler bottom
    private void showHideResultsProgressBar(boolean show){
        if(show){
            recyclerLoadingProgressBar.setVisibility(View.VISIBLE);
        }else{
            recyclerLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    private void showHideKeyboard(boolean show) {
        if(getActivity() == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null){
            return;
        }
        if(show) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Uses the focused view's window token, or a new view when nothing has focus.
            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ================ Interface SearchItemsAdapter and BottomSheet methods =================

    @Override
    public void onFeedItemClicked(NewsListItem newsFeedItem, int position) {
        openWebView(newsFeedItem.getLink(), newsFeedItem.getTitle());
        incrementCounter(newsFeedItem);
    }

    @Override
    public void onClickItemMenu(NewsListItem newsFeedItem) {
        if(context != null){
            // The dialog is built only while a context was captured in onCreateView.
            BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            dialog.setContentView(R.layout.search_bottom_sheet);
            dialog.setCancelable(true);

            Button saveButton = dialog.findViewById(R.id.save_item_search);
            if (saveButton != null){
                saveButton.setOnClickListener(v -> {
                    saveNewsToBookmark(newsFeedItem);
                    // Saving closes the sheet; sharing leaves it open behind the chooser.
                    dialog.dismiss();
                });
            }

            Button shareButton = dialog.findViewById(R.id.share_item_search);
            if (shareButton != null){
                shareButton.setOnClickListener(v -> {
                    String link = newsFeedItem.getLink();
                    String title = newsFeedItem.getTitle();
                    shareInfo(link, title);
                });
            }
            dialog.show();
        }
    }

    private void openWebView(String link, String title){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void saveNewsToBookmark(NewsListItem newsFeedItem) {
        String userId = UserManager.getUserId(context);
        // The literal string "null" counts as signed out as well as a real null; any other id must
        // parse as an integer or Integer.valueOf throws.
        if(userId != null && !userId.equals("null")){
            presenter.postBookmark(newsFeedItem.getId(), Integer.valueOf(userId));
        }else{
            if(getActivity() != null && getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).showLoginSheet(MainActivity.SHEET_BOOKMARKS);
            }else{
                // Outside MainActivity, sign-in runs as a separate screen whose result comes back
                // to onActivityResult under REQUEST_FROM_SEARCH.
                startActivityForResult(new Intent(context, AuthorizationActivity.class), REQUEST_FROM_SEARCH);
            }
        }
    }

    @Override
    public void bookmarkPosted() {
        CustomToastBuilder.showToast(context, R.string.bookmark_saved);
    }

    private void incrementCounter(NewsListItem item) {
        String deviceId = UserManager.getDeviceId(context);
        if (deviceId == null) {
            // Guests without a stored device id are counted under their guest id.
            deviceId = UserManager.getGuestId(context);
        }
        presenter.postReadIncrement(String.valueOf(item.getId()), deviceId);
    }

    private void shareInfo(String link, String title){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The body is the title, a blank line, the download prompt, and then the portal redirect
        // address with the article link appended as is, without URL encoding.
        String body = title + "\n \n";
        body += getResources().getString(R.string.download_app_now) + "\n";
        body += "https://news-portal.example/link.php?redirect=";
        body += link;
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.share_news)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_FROM_SEARCH){
            Log.d(TAG, "onActivityResult: finished");
            // Fragments are reattached only after a successful sign-in inside MainActivity.
            if(resultCode == Activity.RESULT_OK && getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).reattachFragments();
            }
        }
    }
}
