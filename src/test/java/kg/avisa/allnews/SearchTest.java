/*
 * Exercises MainActivity's Search tab against the test server: queries, result paging, the item
 * menu, an unavailable server, leaving early, no matches and the top-news block. openTab presets a
 * reader and launches the activity on a tab. search() then opens the bar and types the query, and
 * the query runs only after a pause, so every check waits with idleUntil instead of asserting at
 * once. The controller, activity and result list are fields that search() sets and the calling
 * test then uses. The first page holds 10 rows, and scrolling to the end grows the list to 20 and
 * then 21.
 */
package kg.avisa.allnews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.SearchItemsAdapter;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 search with paging and J16 top news, from MainActivity's Search tab. */
public class SearchTest extends AppTestSupport {

    /** Presets what onboarding stores for a Kyrgyz reader (a guest unless signed in) and opens the tab. */
    static ActivityController<MainActivity> openTab(int tab) {
        Context app = RuntimeEnvironment.getApplication();
        // A user already logged in by logInOnServer is kept; a guest id is written only when no
        // user id is stored.
        if (UserManager.getUserId(app) == null) UserManager.storeGuestId(app, "guest-1");
        presetOnboarding();
        // setup() takes the activity through create, start and resume, so the tab change below
        // happens on a displayed screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Idling runs the fragment transaction that the tab change started, so the tab's views can
        // be found.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * These three fields are set by search(); tests use the controller to drive the activity's
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView results;

    /** Opens the search field and types the query; the search runs after the pause. */
    private void search(String query) {
        controller = openTab(R.id.navigation_search);
        main = controller.get();
        // Clicking the bar reveals the edit field, and setting its text starts the delayed search.
        main.findViewById(R.id.search_bar_constraint).performClick();
        ((EditText) main.findViewById(R.id.search_bar_edit_text)).setText(query);
        results = main.findViewById(R.id.search_results_recycler_view);
    }

    @Test
    public void searchShowsResultsSharesSavesAndClears() throws Exception {
        // The test logs in first because the bookmark saved below is checked on the server under
        // this user id.
        int userId = logInOnServer("uid-search");
        search("бишкек");
        idleUntil("the results", () -> results.getChildCount() > 0);
        assertEquals(10, results.getAdapter().getItemCount());
        assertTrue(visibleTexts(results).contains("Бишкек мэриясы коомдук транспортту жаңылайт"));

        // The menu button opens a dialog; its share entry starts a chooser whose wrapped
        // ACTION_SEND intent carries the news link in its text.
        results.getChildAt(0).findViewById(R.id.search_item_menu_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_search).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/news/114"));

        // That same dialog is still the latest one, so its save entry bookmarks the first row,
        // news 114.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_item_search).performClick();
        idleUntil("the bookmark", () -> !server.bookmarkedNews(userId).isEmpty());
        assertEquals(Arrays.asList(114), server.bookmarkedNews(userId));

        ((EditText) main.findViewById(R.id.search_bar_edit_text)).setText("");
        // Once the looper is idle after the field is cleared, the list is already empty, with no
        // wait for the server.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLast() throws Exception {
        search("Бишкек");
        idleUntil("the results", () -> results.getChildCount() > 0);
        // Each pass scrolls to the last row and waits for the next page, so the count goes 10,
        // then 20, then 21. The wait also needs the progress bar gone, so a load still in flight
        // doesn't count as finished.
        for (int expected : new int[]{20, 21}) {
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            shadowOf(getMainLooper()).idle();
            idleUntil("page of " + expected, () -> results.getAdapter().getItemCount() == expected
                    && main.findViewById(R.id.search_results_progress_bar).getVisibility() == View.GONE);
        }
        // Row 20 is the last row; scrolling to it after the short page must not start another
        // load.
        results.scrollToPosition(20);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.search_results_progress_bar).getVisibility());
        assertEquals(21, results.getAdapter().getItemCount());
        assertTrue(visibleTexts(results).contains("В Бишкеке заработали умные светофоры"));

        results.getChildAt(0).findViewById(R.id.search_viewgroup).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening an item and coming back runs pause, stop, restart and resume; the next load must
        // not add any row twice.
        controller.pause().stop().restart().resume();
        results.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        idleUntil("the next load", () -> results.getAdapter().getItemCount() != 21);
        // The adapter's private news list is read by reflection; its size equals the number of
        // distinct ids only if no row appears twice.
        Field news = SearchItemsAdapter.class.getDeclaredField("news");
        news.setAccessible(true);
        List<NewsListItem> rows = (List<NewsListItem>) news.get(results.getAdapter());
        assertEquals("rows: " + rows.size(), rows.size(), rows.stream().mapToInt(NewsListItem::getId).distinct().count());
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        search("Бишкек");
        idleUntil("the results", () -> results.getChildCount() > 0);
        // With the server down, scrolling to row 9, the last row of the first page, asks for page
        // two and the request fails; settle() lets the failure finish.
        server.setAvailable(false);
        results.scrollToPosition(9);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.search_results_progress_bar).getVisibility());
        server.setAvailable(true);
        // Scrolling up and back down must ask for page two again, and 20 rows show that it did.
        results.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        results.scrollToPosition(9);
        idleUntil("the second page", () -> results.getAdapter().getItemCount() == 20);
    }

    @Test
    public void leavingBeforeTheSearchRunsDoesNotCrash() throws Exception {
        Throwable[] crash = new Throwable[1];
        // The default handler is swapped so that an exception thrown on any thread lands in
        // crash[0] instead of ending the run; the finally block restores the handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            search("Бишкек");
            controller.pause().stop().destroy();
            // The real one-second sleep gives the delayed search time to fire after the activity
            // is destroyed.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // String.valueOf turns the caught exception into the failure message, which reads "null"
        // when nothing was thrown.
        assertNull(String.valueOf(crash[0]), crash[0]);
    }

    @Test
    public void noMatchShowsNotFound() {
        search("zzzz");
        idleUntil("the not-found text", () -> main.findViewById(R.id.not_found_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void topNewsShowInTheListAndTheBanner() {
        MainActivity main = openTab(R.id.navigation_search).get();
        RecyclerView top = main.findViewById(R.id.search_recommendations_recycler);
        // The adapter may still be unset while the load runs, so the null check comes before the
        // count of 5.
        idleUntil("the top news", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 5);
        // The extra idle lets the banner slider lay out its pages before its text is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(visibleTexts(main.findViewById(R.id.search_recommendations_slider)).contains("Бишкектеги IT-паркка жаңы компаниялар кошулду"));
        assertTrue(visibleTexts(top).contains("Школьники победили на олимпиаде по робототехнике"));
    }
}
