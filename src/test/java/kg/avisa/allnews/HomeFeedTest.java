/*
 * Runs the home feed through StartupActivity and MainActivity under Robolectric against the test
 * server, and checks what the feed shows against what E1 returns when fetched directly over HTTP.
 * launch stores the settings and sets the query field, which allIds then uses for the expected
 * ids, so launch must come before allIds. Helpers find each home tab's fragment by its CAT_ID
 * argument, wait for its list or flip view to fill, drive scrolling and touch, and read the Room
 * cache off the test thread. Reflection reaches values the code offers no other way to reach: a
 * source's logo, the model of a Glide request, and View.onAnimationEnd.
 */
package kg.avisa.allnews;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.feedRecyclerViewAdapter.FeedRecyclerAdapter;
import kg.avisa.allnews.customViews.flipView.CustomFlipView;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.SettingsSourcesActivity;
import kg.avisa.allnews.views.StartupActivity;
import kg.avisa.allnews.views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed jobs J6-J14, from MainActivity as the launcher starts it for a returning guest. */
public class HomeFeedTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The E1 query the stored settings stand for. */
    private String query;

    @Test
    public void j6ScrollFeedShowsFilteredFirstPageAndCategoryTabs() throws Exception {
        // A scrolling feed with favourite categories 1, 2 and 3.
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        // The first page must be the first ten ids the server gives for the same query.
        assertEquals(allIds(query).subList(0, 10), ids(feed));
        assertTrue(visibleTexts(feed).contains("#Саясат #Экономика"));
        List<String> texts = visibleTexts(main.findViewById(R.id.tablayout_home));
        assertEquals(List.of("Менин жаңылыктарым", "Экономика", "Саясат", "Спорт"), texts);
        RecyclerView sport = waitForFeed(main, 3);
        // A category tab sends the same query with only its own id: the encoded "1|2|3", that is
        // 1%7C2%7C3, is replaced by "3".
        assertEquals(allIds(query.replace("1%7C2%7C3", "3")), ids(sport));
    }

    @Test
    public void j6AbsoluteHttpsLogoLoadsAsGiven() throws Exception {
        RecyclerView feed = waitForFeed(launch(SettingsManager.TYPE_SCROLL, 1, 2, 3), 0);
        // The logo is set through reflection on the first item's source, and the row is then
        // rebound.
        Field logo = Source.class.getDeclaredField("logo");
        logo.setAccessible(true);
        logo.set(((FeedRecyclerAdapter) feed.getAdapter()).getData().get(0).getSource(), "https://logos.example/1.png");
        feed.getAdapter().notifyItemChanged(0);
        // A second of clock lets the rebind and the image request run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // What Glide was asked to load: the request its view target keeps in the view's tag.
        Object request = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feed_source_logo)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request's model field holds what Glide was asked to load; the absolute URL must
        // reach it unchanged.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://logos.example/1.png", model.get(request));
    }

    @Test
    public void j7FlipFeedPagesItemsAndFlips() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_FLIP, 1, 2, 3);
        CustomFlipView flip = waitForFlip(main);
        List<Integer> all = allIds(query);
        // The 10th item has no partner yet: the sorter holds it back for the next page.
        assertEquals(8, flip.getPageCount());
        // Only the nine items placed on pages are cached, not the held-back tenth.
        idleUntil("the first page cached", () -> idsOf(cachedNews()).equals(all.subList(0, 9)));
        // drag moves from 90% to 30% of the height, an upward swipe that must flip exactly one
        // page.
        drag(flip);
        assertEquals(1, flip.getCurrentPage());
        assertTrue(visibleTexts(flip).contains(cachedNews().get(1).getTitle()));
        // Flipping to the last of the eight pages must load the server's next page, giving 14
        // pages and 17 cached items.
        flip.smoothFlipTo(7);
        idleUntil("the second page", () -> flip.getPageCount() == 14);
        idleUntil("both pages cached", () -> idsOf(cachedNews()).equals(all.subList(0, 17)));
    }

    @Test
    public void j8CachedFeedRestoresPositionAndCursor() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        ((LinearLayoutManager) feed.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        // The visible position is written to the cache details; cached() reports -1 until anything
        // is stored.
        idleUntil("the cached position", () -> cached().getVisiblePosition() == 3);
        assertEquals(ids(feed), idsOf(cachedNews()));

        List<Integer> all = allIds(query);
        server.setAvailable(false);
        // With the server down, a fresh launch must show the cached first page, scrolled to
        // position 3.
        RecyclerView restored = waitForFeed(launchAgain(), 0);
        assertEquals(all.subList(0, 10), ids(restored));
        assertEquals(3, ((LinearLayoutManager) restored.getLayoutManager()).findFirstVisibleItemPosition());
        server.setAvailable(true);
        // With the server back, scrolling to the end must load the next page from the cached
        // cursor, giving all 18 ids.
        scrollToEnd(restored, 18);
        assertEquals(all, ids(restored));
    }

    @Test
    public void j9RefreshGoUpAndHomeReloadFirstPage() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        View goUp = homeTab(main, 0).findViewById(R.id.go_up_button);
        ViewGroup swipe = homeTab(main, 0).findViewById(R.id.feed_swipe_refresh);
        scrollToEnd(feed, 18);
        // Scrolling back near the top after paging must show the go-up button.
        feed.scrollToPosition(1);
        idleUntil("the go-up button", () -> goUp.getVisibility() == View.VISIBLE);
        goUp.performClick();
        // Go-up must reload the first page, so the 18 items drop back to 10.
        idleUntil("the first page after go-up", () -> ids(feed).size() == 10);

        scrollToEnd(feed, 18);
        // Tapping the already selected Home item must reload the first page too.
        main.findViewById(R.id.navigation_home).performClick();
        idleUntil("the first page after re-tapping Home", () -> ids(feed).size() == 10);

        scrollToEnd(feed, 18);
        feed.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Scrolling to position 0 first lets the swipe layout take the drag from 15% down to 90%
        // of its height as a pull-to-refresh.
        touch(swipe, 0.1f, 0.15f, 0.9f);
        // A device ends the spinner's view animation in View.onAnimationEnd, which Robolectric's
        // animation runner does not call; it is what tells the refresh listener.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the swipe layout's first two children is not the feed.
        animationEnd.invoke(swipe.getChildAt(swipe.getChildAt(0) == feed ? 1 : 0));
        idleUntil("the first page after pull-to-refresh", () -> ids(feed).size() == 10);
        assertEquals(allIds(query).subList(0, 10), ids(feed));
    }

    @Test
    public void j10ScrollingPagesByCursorToTheEnd() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3, 4);
        RecyclerView feed = waitForFeed(main, 0);
        List<Integer> all = allIds(query);
        // Four favourites give 24 items; paging gives 10, then 20, then 24, and a third scroll to
        // the end must add nothing more.
        assertEquals(24, all.size());
        scrollToEnd(feed, 20);
        scrollToEnd(feed, 24);
        scrollToEnd(feed, 24);
        assertEquals(all, ids(feed));
    }

    @Test
    public void j11EmptyFeedOpensSources() throws Exception {
        // Russian categories while only Kyrgyz news is read: E1 has nothing for them.
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 5, 6, 7);
        View tab = homeTab(main, 0);
        View empty = tab.findViewById(R.id.empty_news_constraint);
        idleUntil("the empty-feed layout", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(empty).contains(main.getString(R.string.no_news)));
        // The button must start SettingsSourcesActivity for a result.
        tab.findViewById(R.id.go_to_categories_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsSourcesActivity.class.getName(), next.getComponent().getClassName());

        // Russian news and its sources are stored (the sources screen stores them before its server
        // call); re-tapping Home reloads the feed, which then has news.
        SettingsManager.storeNewsLangs(app, new ArrayList<>(List.of(new Language(2, "Русский", true))));
        SettingsManager.storeDisabledSources(app, new ArrayList<>());
        main.findViewById(R.id.navigation_home).performClick();
        // waitForFeed returns only once the tab has rows, so the empty layout is checked after the
        // feed filled.
        waitForFeed(main, 0);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void j12OpeningItemsCountsViews() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        NewsListItem first = ((FeedRecyclerAdapter) feed.getAdapter()).getData().get(0);
        // The server's count before opening, so the increase can be checked.
        int views = server.views(first.getId());
        // Tapping the row's second view group must open WebViewActivity with the item's link and
        // title.
        feed.getChildAt(0).findViewById(R.id.feed_item_viewgroup_two).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(first.getLink(), opened.getStringExtra("link"));
        assertEquals(first.getTitle(), opened.getStringExtra("title"));
        // The row must show the new count with a leading space, and the server must hold the same
        // number.
        idleUntil("the new view count", () -> visibleTexts(feed).contains(" " + (views + 1)));
        assertEquals(views + 1, server.views(first.getId()));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        ViewGroup box = page.findViewById(R.id.web_view_container);
        // WebViewActivity's first child in the container is the WebView, which must have loaded
        // the link.
        assertEquals(first.getLink(), shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl());

        // The last item of the "Саясат" tab is a video, linked to YouTube.
        RecyclerView politics = waitForFeed(main, 1);
        int last = politics.getAdapter().getItemCount() - 1;
        politics.scrollToPosition(last);
        // Scrolling to the last position and waiting for its holder makes sure the row exists
        // before it is tapped.
        idleUntil("the video item", () -> politics.findViewHolderForAdapterPosition(last) != null);
        politics.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.feed_item_viewgroup).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertTrue(video.getStringExtra("link").startsWith("https://www.youtube.com/watch?v="));
        page = Robolectric.buildActivity(WebViewActivity.class, video).setup().get();
        // For a video link the page must show the player view.
        assertTrue(page.findViewById(R.id.youtube_player).isShown());
    }

    @Test
    public void j13ShareSendsTitleAndLink() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        NewsListItem first = ((FeedRecyclerAdapter) feed.getAdapter()).getData().get(0);
        feed.getChildAt(0).findViewById(R.id.feed_item_menu_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_search).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the title and end with the link; the text itself is the
        // failure message.
        assertTrue(text, text.startsWith(first.getTitle()) && text.endsWith(first.getLink()));
    }

    @Test
    public void j14SaveBookmarkAsGuestThenSignedIn() throws Exception {
        MainActivity main = launch(SettingsManager.TYPE_SCROLL, 1, 2, 3);
        RecyclerView feed = waitForFeed(main, 0);
        NewsListItem first = ((FeedRecyclerAdapter) feed.getAdapter()).getData().get(0);
        View menu = feed.getChildAt(0).findViewById(R.id.feed_item_menu_two);
        menu.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_item_search).performClick();
        // As a guest, saving must open a login sheet whose label asks for sign-in instead of
        // saving.
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_login_label);
        assertEquals(main.getString(R.string.need_to_login_bookmarks), label.getText().toString());

        int userId = logInOnServer("uid-j14");
        // After logging in on the server, the same row's menu is used again; the saved toast must
        // appear and the server must hold exactly this item.
        menu.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_item_search).performClick();
        idleUntil("the saved toast", () -> main.getString(R.string.bookmark_saved).equals(latestToastText()));
        assertEquals(List.of(first.getId()), server.bookmarkedNews(userId));
    }

    // --- helpers ---

    /** Stores what onboarding would (Kyrgyz news, the given favourite categories, a guest) and starts the app. */
    private MainActivity launch(int feedType, Integer... categoryIds) throws Exception {
        ArrayList<CategoryListItem> categories = new ArrayList<>();
        // Favourites are taken from the server's category list in server order, keeping only the
        // ids given.
        for (CategoryListItem c : this.<List<CategoryListItem>>get("v1/news/category/", new TypeToken<List<CategoryListItem>>() {})) {
            if (List.of(categoryIds).contains(c.getId())) categories.add(c);
        }
        ArrayList<Source> disabled = new ArrayList<>();
        StringBuilder disabledIds = new StringBuilder();
        for (Source s : this.<List<Source>>get("v1/sources/", new TypeToken<List<Source>>() {})) {
            // Each source whose language id is not 1, or that is disabled by default, is disabled,
            // and its id is appended to the '|'-joined list.
            if (s.getLanguage().getId() != 1 || s.isDisabledByDefault()) {
                disabled.add(s);
                disabledIds.append(disabledIds.length() == 0 ? "" : "|").append(s.getId());
            }
        }
        StringBuilder catIds = new StringBuilder();
        for (CategoryListItem c : categories) catIds.append(catIds.length() == 0 ? "" : "|").append(c.getId());
        // The ids are URL-encoded, so '|' becomes %7C; the language is always 1.
        query = "categories=" + enc(catIds) + "&disabled_sources=" + enc(disabledIds) + "&langs=1";
        ArrayList<Language> langs = new ArrayList<>();
        langs.add(new Language(1, "Кыргызча", true));
        SettingsManager.storeNewsLangs(app, langs);
        SettingsManager.storeCategories(app, categories);
        SettingsManager.storeDisabledSources(app, disabled);
        SettingsManager.storeFeedType(app, feedType);
        UserManager.storeGuestId(app, "guest-1");
        return launchAgain();
    }

    private MainActivity launchAgain() {
        // A launcher Intent reaches StartupActivity, and the Intent it starts next is used to
        // build MainActivity, so its extras carry over.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), StartupActivity.class.getName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
    }

    /** The view of the home tab for the category (0 = My news). */
    private static View homeTab(MainActivity main, int categoryId) {
        // Home tabs are child fragments of the fragment tagged homeFragment; only a tab whose view
        // exists is returned.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("homeFragment");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("CAT_ID") == categoryId && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no tab for category " + categoryId);
    }

    private static RecyclerView waitForFeed(MainActivity main, int categoryId) {
        RecyclerView feed = homeTab(main, categoryId).findViewById(R.id.feed_recycler);
        // Any attached row is enough to count the feed as filled.
        idleUntil("the feed", () -> feed.getChildCount() > 0);
        return feed;
    }

    private static CustomFlipView waitForFlip(MainActivity main) {
        CustomFlipView flip = homeTab(main, 0).findViewById(R.id.flip_view);
        idleUntil("the flip feed", () -> flip.getChildCount() > 0);
        return flip;
    }

    private static List<Integer> ids(RecyclerView feed) {
        return idsOf(((FeedRecyclerAdapter) feed.getAdapter()).getData());
    }

    private static List<Integer> idsOf(List<NewsListItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (NewsListItem n : items) ids.add(n.getId());
        return ids;
    }

    /** Flip pages hold the items in page order; the feed's order is newest first. */
    private static List<Integer> sorted(List<NewsListItem> items) {
        List<NewsListItem> copy = new ArrayList<>(items);
        copy.sort((a, b) -> Long.compare(b.getPubDateLong(), a.getPubDateLong()));
        return idsOf(copy);
    }

    private static void scrollToEnd(RecyclerView feed, int expectedCount) {
        // Scrolling to the last item requests the next page, and the wait needs the adapter to
        // hold exactly the expected count.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        idleUntil(expectedCount + " items", () -> ids(feed).size() == expectedCount);
    }

    private static List<NewsListItem> cachedNews() {
        try {
            // The query runs through onBackground; any failure becomes an AssertionError so
            // polling lambdas need no checked exceptions.
            return onBackground(() -> CustomApplication.getInstance().getDatabase().newsCacheDao().getLocalCache());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static CacheDetails cached() {
        try {
            CacheDetails d = onBackground(() -> CustomApplication.getInstance().getDatabase().cacheDetailsDao().getCacheInfo());
            // When nothing is cached, CacheDetails(-1, null) is returned, so polls can call
            // getVisiblePosition without a null check.
            return d != null ? d : new CacheDetails(-1, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A vertical drag from y0 through y1 to y2 (fractions of the height), then the animations run. */
    private static void touch(View v, float y0, float y1, float y2) {
        // All events share the down time t and come 10 ms apart; the last move and the up both sit
        // at y2.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y0, y1, y2, y2};
        for (int i = 0; i < 4; i++) {
            // Every event is at the horizontal centre of the view.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], v.getWidth() / 2f, ys[i] * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // A second of clock lets the animations started by the gesture run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(CustomFlipView flip) {
        touch(flip, 0.9f, 0.85f, 0.3f);
    }

    /** Every id E1 gives for the query, following next to the end. */
    private List<Integer> allIds(String q) throws Exception {
        List<Integer> ids = new ArrayList<>();
        String path = "v1/news/?" + q;
        while (path != null) {
            JsonObject page = get(path, new TypeToken<JsonObject>() {});
            page.getAsJsonArray("results").forEach(n -> ids.add(n.getAsJsonObject().get("id").getAsInt()));
            // The next link is absolute, so the base URL is cut off to get a path for get; a JSON
            // null next ends the loop.
            path = page.get("next").isJsonNull() ? null : page.get("next").getAsString().substring(server.baseUrl().length());
        }
        return ids;
    }

    private <T> T get(String path, TypeToken<T> type) throws Exception {
        // A plain HTTP fetch whose body Gson parses as UTF-8; try-with-resources closes the
        // stream.
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + path).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type.getType());
        }
    }

    private static String enc(CharSequence s) throws Exception {
        // Encodes '|' as %7C, the form the expected query uses.
        return URLEncoder.encode(s.toString(), "UTF-8");
    }
}
