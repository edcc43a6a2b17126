/*
 * Drives MainActivity under Robolectric against the test server to check the Bookmarks tab.
 * Bookmarks are saved from the home feed's item menus, then the tab is opened and its rows are
 * read back as titles. The helpers find the list that is actually on screen and force a measure
 * and layout pass on every poll, because rows only exist once laid out. The userId field is set by
 * signedInMain and read by saveFromFeed and the server assertions, so signedInMain must run first
 * in any test that touches server bookmarks. One test checks BookmarksAdapter alone, binding a
 * single row twice.
 */
package kg.avisa.allnews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.BookmarksAdapter;
import kg.avisa.allnews.adapters.feedRecyclerViewAdapter.FeedRecyclerAdapter;
import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 and J21: the Bookmarks tab of MainActivity, with bookmarks saved from the home feed (J14). */
public class BookmarksTest extends AppTestSupport {

    /**
     * The Robolectric application, used to store the guest id and to theme the parent view in the
     * adapter test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Server-side id of the signed-in user, set by signedInMain; saveFromFeed and the server
     * assertions only work after it has been set.
     */
    private int userId;

    @Test
    public void signedInUserSeesServerBookmarksAlsoStoredInRoom() throws Exception {
        MainActivity activity = signedInMain();
        View bookmarks = openBookmarks(activity);
        // Waiting for the empty text proves the tab loaded with no bookmarks before any are saved;
        // switching back to Home then puts the feed on screen again for saveFromFeed.
        idleUntil("the empty text", () -> bookmarks.findViewById(R.id.bookmarks_empty_view).isShown());
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_home);

        // saveFromFeed saves item 0 first and then item 1.
        List<String> saved = saveFromFeed(activity, 2);
        View list = openBookmarks(activity);
        // The list is expected newest first: for saved titles [t0, t1] the rows must read [t1,
        // t0].
        assertEquals(Arrays.asList(saved.get(1), saved.get(0)), shownTitles(list, 2));
        assertFalse(list.findViewById(R.id.bookmarks_empty_view).isShown());
        // Room and the server are compared as sets, so only membership matters, not order; polling
        // allows Room to be filled after the list is shown.
        idleUntil("the bookmarks in Room", () -> new HashSet<>(roomNewsIds()).equals(new HashSet<>(server.bookmarkedNews(userId))));
    }

    @Test
    public void listComesFromRoomWhenServerIsUnreachable() throws Exception {
        MainActivity activity = signedInMain();
        List<String> saved = saveFromFeed(activity, 1);
        // Opening the tab once while the server still answers, and waiting for one Room row, fills
        // the local store.
        shownTitles(openBookmarks(activity), 1);
        idleUntil("the bookmark in Room", () -> roomNewsIds().size() == 1);

        // With the server unavailable, reopening the tab can only show what Room holds, and the
        // test expects the same single title.
        server.setAvailable(false);
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_home);
        assertEquals(saved, shownTitles(openBookmarks(activity), 1));
    }

    @Test
    public void guestSeesSignInPromptThatStartsGoogleSignIn() {
        // Only a guest id is stored and nobody logs in on the server, so the tab is expected to
        // show the sign-in prompt instead of a list.
        UserManager.storeGuestId(ctx, "guest-1");
        presetOnboarding();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bookmarks = openBookmarks(activity);
        idleUntil("the sign-in prompt", () -> bookmarks.findViewById(R.id.bookmarks_login_text).isShown());

        bookmarks.findViewById(R.id.button_google_signIn).performClick();
        // The button must start an activity for result with Google's sign-in action; only the
        // Intent is checked, and no sign-in completes.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.getAction());
    }

    @Test
    public void itemMenuSharesAndDeletesAndTapOpensWebView() throws Exception {
        MainActivity activity = signedInMain();
        List<String> saved = saveFromFeed(activity, 2);
        // saveFromFeed proves the server lists the newest bookmark first, so newsIds.get(0) is the
        // second saved item and matches row 0.
        List<Integer> newsIds = server.bookmarkedNews(userId);
        View list = openBookmarks(activity);
        shownTitles(list, 2);

        // Row 0's menu button opens a dialog, and ShadowDialog.getLatestDialog returns that
        // dialog.
        itemView(list, 0).findViewById(R.id.bookmark_item_menu_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_bookmark).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started Intent is a chooser, and the share Intent sits inside it as EXTRA_INTENT;
        // its text must end with the news path followed by newsIds.get(0).
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://news.example/news/" + newsIds.get(0)));

        itemView(list, 0).findViewById(R.id.bookmark_item_menu_button).performClick();
        // Deleting row 0, the second saved item, must leave only the first saved title in the list
        // and only newsIds.get(1) on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_item_bookmark).performClick();
        assertEquals(Arrays.asList(saved.get(0)), shownTitles(list, 1));
        assertEquals(newsIds.subList(1, 2), server.bookmarkedNews(userId));

        // Tapping the remaining row must open WebViewActivity, with the link for newsIds.get(1) in
        // its "link" extra.
        itemView(list, 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/news/" + newsIds.get(1), web.getStringExtra("link"));
    }

    @Test
    public void recycledRowShowsTheSourceLogoAgain() {
        // Gson reads this relaxed JSON, with unquoted keys and single quotes. The first bookmark's
        // source has no logo and the second's has one.
        ArrayList<Bookmark> marks = new Gson().fromJson("[{id:1,news:{title:'a',source:{name:'A'},files:[]}},"
                + "{id:2,news:{title:'b',source:{name:'B',logo:'logos/1.png'},files:[]}}]", new TypeToken<ArrayList<Bookmark>>() {}.getType());
        // The second constructor argument is null, since this test only creates and binds rows.
        RecyclerView.Adapter adapter = new BookmarksAdapter(marks, null);
        // The parent gets a context themed with AppTheme so the row layout can inflate its styled
        // views; view type 0 is requested.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(ctx, R.style.AppTheme)), 0);
        // Binding the same holder to the logo-less item and then to the item with a logo mimics
        // recycling; the icon must be VISIBLE after the second bind even if the first hid it.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.bookmark_item_source_icon).getVisibility());
    }

    /** A returning signed-in user (logged in on the server via E15) with onboarding's settings. */
    private MainActivity signedInMain() throws Exception {
        // logInOnServer returns the user's server id, which the later server assertions use.
        userId = logInOnServer("bookmarks-user");
        presetOnboarding();
        // setup() takes the activity through create, start and resume, so its views are attached
        // and can be shown.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Saves the first n items of the home feed through their menus; returns their titles. */
    private List<String> saveFromFeed(MainActivity activity, int n) {
        // A negative count asks shownRecycler for at least n items, since the feed may hold more;
        // for n = 2 it waits for at least 2 adapter items and 2 attached rows.
        RecyclerView feed = shownRecycler(activity.getWindow().getDecorView(), R.id.feed_recycler, -n);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Titles come from the adapter's data rather than the row views, so they can be
            // compared with the bookmark rows' titles.
            NewsListItem item = ((FeedRecyclerAdapter) feed.getAdapter()).getData().get(i);
            titles.add(item.getTitle());
            View row = itemView(feed, i);
            // Feed rows use different layouts with different menu button ids; each id present in
            // the row is clicked, which opens the item's menu sheet.
            for (int id : new int[]{R.id.feed_menu_button, R.id.feed_item_menu, R.id.feed_item_menu_two}) {
                if (row.findViewById(id) != null) row.findViewById(id).performClick();
            }
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.save_item_search).performClick();
            // count is an effectively final copy of i + 1, so the lambda below can capture it.
            int count = i + 1;
            idleUntil("bookmark " + count + " on the server", () -> server.bookmarkedNews(userId).size() == count);
            // After each save the server's first bookmark must be this item, so the server lists
            // bookmarks newest first.
            assertEquals(item.getId(), (int) server.bookmarkedNews(userId).get(0));
        }
        return titles;
    }

    private View openBookmarks(MainActivity activity) {
        // Selecting the nav item swaps fragments, and idling the main looper lets that transaction
        // create the tab's views before they are searched.
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_bookmarks);
        shadowOf(activity.getMainLooper()).idle();
        // Returns the view of the first fragment whose view contains the bookmarks list; get()
        // throws NoSuchElementException if no such fragment has a view.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.bookmarks_recycler) != null)
                .findFirst().get().getView();
    }

    /** Waits until the bookmark list shows n items and returns their titles. */
    private List<String> shownTitles(View bookmarks, int n) {
        // Searching from the root with findShown skips any copy of the list inside a hidden
        // fragment.
        RecyclerView list = shownRecycler(bookmarks.getRootView(), R.id.bookmarks_recycler, n);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Rows are read by adapter position, so the titles come out in list order; a position
            // without a holder throws.
            titles.add(((TextView) itemView(list, i).findViewById(R.id.bookmark_item_title)).getText().toString());
        }
        return titles;
    }

    /** The shown list once it holds n items (at least -n items for a negative n), laid out. */
    private RecyclerView shownRecycler(View root, int id, int n) {
        // A one-element array lets the lambda hand the found list back to this method.
        RecyclerView[] found = new RecyclerView[1];
        idleUntil(Math.abs(n) + " items in the list", () -> {
            // Each poll lays out the whole tree, because the rows need a layout pass before they
            // exist.
            layout(root);
            found[0] = findShown(root, id);
            // For n = -2 the adapter must hold at least 2 items, and for n = 1 exactly 1; either
            // way at least |n| rows must be attached.
            return found[0] != null && found[0].getAdapter() != null && (n < 0 ? found[0].getAdapter().getItemCount() >= -n : found[0].getAdapter().getItemCount() == n)
                    && found[0].getChildCount() >= Math.abs(n);
        });
        return found[0];
    }

    private static RecyclerView findShown(View view, int id) {
        // A view that is not shown or has no visible area on screen cannot hold the shown list, so
        // its whole subtree is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        // The view is matched by id and cast; a view with this id that is not a RecyclerView would
        // throw ClassCastException.
        if (view.getId() == id) return (RecyclerView) view;
        if (!(view instanceof ViewGroup)) return null;
        // Depth-first search that returns the first shown match in child order.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findShown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View itemView(RecyclerView list, int position) {
        // Laying out the root first creates holders for newly bound positions;
        // findViewHolderForAdapterPosition returns null for a position that has no holder, and the
        // dereference then throws.
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View itemView(View bookmarks, int position) {
        // Finds the bookmarks list inside the given tab view and picks the row from it.
        return itemView((RecyclerView) bookmarks.findViewById(R.id.bookmarks_recycler), position);
    }

    private static void layout(View root) {
        // Measures with EXACTLY at the root's current size, then lays out in its current bounds,
        // so a layout pass runs without changing the size.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    private List<Integer> roomNewsIds() {
        try {
            List<Integer> ids = new ArrayList<>();
            // The DAO query runs through onBackground rather than on the test thread. Any failure
            // is rethrown as AssertionError, so the lambdas given to idleUntil need no checked
            // exceptions.
            for (Bookmark b : onBackground(() -> CustomApplication.getInstance().getDatabase().bookmarksDao().getLocalBookmarks())) {
                // Each bookmark is reduced to its news id so it can be compared with the ids the
                // server lists.
                ids.add(b.getNews().getNewsId());
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
