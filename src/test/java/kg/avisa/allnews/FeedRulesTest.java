/*
 * Checks two rules without going through the UI: how FeedItemsHelper groups news into flip pages,
 * and which query HomeTabPresenter sends for the stored settings. The sorter keeps state between
 * calls: items it cannot place yet are held back and come out in the next call's pages, until
 * clearTemp drops them. The presenter's query is read back from the next link of the page it
 * delivers.
 */
package kg.avisa.allnews;

import android.app.Application;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.adapters.sorting.FeedItemsHelper;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.FlipViewItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.NewsList;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.presenters.HomeTabPresenter;
import kg.avisa.allnews.presenters.MVPContract;

import static org.junit.Assert.assertEquals;

/** The rules the home feed rests on: how FeedItemsHelper makes flip pages, and the E1 query from stored settings. */
public class FeedRulesTest extends AppTestSupport {

    @Test
    public void flipPagesPairItemsByMedia() {
        // A single sorter is used across the calls, because the held-back items live in it.
        FeedItemsHelper sorter = new FeedItemsHelper();
        // id: files, videos
        List<String> pages = pages(sorter.sortNewsToFlipItems(items(1, 1, 0, 2, 2, 0, 3, 0, 0, 4, 1, 0, 5, 1, 0, 6, 0, 0,
                7, 0, 0, 8, 0, 1, 9, 0, 0, 10, 0, 0, 11, 1, 1, 12, 0, 0)));
        // Each entry reads "type:ids". In this run single items make pages of type 0 or 4, pairs
        // make pages of type 2 or 3, and a pair need not keep input order: 6 comes before 5.
        assertEquals(List.of("0:1", "4:2", "2:3,4", "2:6,5", "0:8", "3:9,10", "0:11"), pages);
        // 7 (text before a video) and 12 (unpaired) were held back for the next page.
        assertEquals(List.of("3:7,12"), pages(sorter.sortNewsToFlipItems(items(13, 0, 0))));
        // Item 13 was held back in turn; clearTemp drops it, so the next call's only page pairs 14
        // and 15.
        sorter.clearTemp();
        assertEquals(List.of("3:14,15"), pages(sorter.sortNewsToFlipItems(items(14, 0, 0, 15, 0, 0))));
    }

    @Test
    public void feedQueryComesFromStoredSettings() {
        Application app = RuntimeEnvironment.getApplication();
        NewsList[] page = new NewsList[1];
        // A stub view keeps the page passed to inflateUserFeed and ignores the other callbacks.
        HomeTabPresenter presenter = new HomeTabPresenter(new MVPContract.HomeTabView() {
            @Override public void inflateUserFeed(NewsList newsList) { page[0] = newsList; }
            @Override public void onGetNewsFailure() { }
            @Override public void bookmarkPosted() { }
            @Override public void onCounterIncremented(String counter) { }
        });
        // Nothing is stored yet, so each query parameter is expected to be 0.
        presenter.getCustomNews(SettingsManager.getCategories(app), SettingsManager.getDisabledSources(app),
                SettingsManager.getNewsLangs(app), null);
        // The request completes asynchronously, so page[0] is polled.
        idleUntil("the unfiltered page", () -> page[0] != null);
        assertEquals("categories=0&disabled_sources=0&langs=0", query(page[0]));

        Gson gson = new Gson();
        // Categories are stored as 6 then 5, and the query keeps that order, joined by '|'.
        SettingsManager.storeCategories(app, gson.fromJson("[{\"id\": 6}, {\"id\": 5}]", new TypeToken<ArrayList<CategoryListItem>>() {}.getType()));
        SettingsManager.storeDisabledSources(app, gson.fromJson("[{\"id\": 9}]", new TypeToken<ArrayList<Source>>() {}.getType()));
        ArrayList<Language> langs = new ArrayList<>(List.of(new Language(2, "Русский", true)));
        SettingsManager.storeNewsLangs(app, langs);
        // Cleared so the next poll waits for the second response and cannot see the first.
        page[0] = null;
        presenter.getCustomNews(SettingsManager.getCategories(app), SettingsManager.getDisabledSources(app),
                SettingsManager.getNewsLangs(app), null);
        idleUntil("the filtered page", () -> page[0] != null);
        assertEquals("categories=6|5&disabled_sources=9&langs=2", query(page[0]));
    }

    /** E1 repeats the query it was asked in its next link. */
    private static String query(NewsList page) {
        // getQueryParameter decodes the values, so '|' is compared in its plain form.
        Uri next = Uri.parse(page.getNext());
        return "categories=" + next.getQueryParameter("categories") + "&disabled_sources="
                + next.getQueryParameter("disabled_sources") + "&langs=" + next.getQueryParameter("langs");
    }

    /** Triples of id, number of images, number of videos. */
    private static ArrayList<NewsListItem> items(int... spec) {
        ArrayList<NewsListItem> items = new ArrayList<>();
        for (int i = 0; i < spec.length; i += 3) {
            // Items share one title pattern, "News <id>", and one publication date; only their ids
            // and media counts differ.
            NewsListItem item = new NewsListItem(spec[i], "News " + spec[i], "", 0, "2024-05-01T08:30:00Z");
            for (int f = 0; f < spec[i + 1]; f++) item.getFiles().add(new NewsListItem.Files("media/" + f + ".jpg"));
            // Every video is the same link; only the number of videos matters to the sorter.
            for (int v = 0; v < spec[i + 2]; v++) item.getVideos().add(new NewsListItem.Files("https://www.youtube.com/watch?v=x"));
            items.add(item);
        }
        return items;
    }

    private static List<String> pages(List<FlipViewItem> pages) {
        List<String> list = new ArrayList<>();
        for (FlipViewItem p : pages) {
            StringBuilder ids = new StringBuilder();
            // Ids are joined with commas, with no comma before the first.
            for (NewsListItem n : p.getList()) ids.append(ids.length() == 0 ? "" : ",").append(n.getId());
            list.add(p.getObjectType() + ":" + ids);
        }
        return list;
    }
}
