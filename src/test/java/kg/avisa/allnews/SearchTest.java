package kg.avisa.allnews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.views.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 search with paging and J16 top news, from MainActivity's Search tab. */
public class SearchTest extends AppTestSupport {

    /** Categories 1-3 (language 1) as onboarding stores the picked ones. */
    static final String FAVOURITES = "[{\"id\":1,\"title\":\"Политика\",\"kg_title\":\"Саясат\",\"is_favorite\":true,\"priority\":2},"
            + "{\"id\":2,\"title\":\"Экономика\",\"kg_title\":\"Экономика\",\"is_favorite\":true,\"priority\":1},"
            + "{\"id\":3,\"title\":\"Спорт\",\"kg_title\":\"Спорт\",\"is_favorite\":true,\"priority\":3}]";

    /** Presets what onboarding stores for a Kyrgyz reader (a guest unless signed in) and opens the tab. */
    static MainActivity openTab(int tab) {
        Context app = RuntimeEnvironment.getApplication();
        if (UserManager.getUserId(app) == null) UserManager.storeGuestId(app, "guest-1");
        SettingsManager.storeNewsLangs(app, new ArrayList<>(Arrays.asList(new Language(1, "Кыргызча", true))));
        SettingsManager.storeCategories(app, new Gson().fromJson(FAVOURITES, new TypeToken<ArrayList<CategoryListItem>>() {}.getType()));
        SettingsManager.storeDisabledSources(app, new Gson().fromJson("[{\"id\":4},{\"id\":5},{\"id\":6},{\"id\":7},{\"id\":8},{\"id\":9},{\"id\":10}]",
                new TypeToken<ArrayList<Source>>() {}.getType()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Signs a user in on the server (E15) and stores the id as the app's login does; returns the id. */
    static int signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "v1/users/login/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"user_token\": \"uid-search\"}".getBytes(StandardCharsets.UTF_8));
        }
        int id = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class).get("id").getAsInt();
        UserManager.storeUserId(RuntimeEnvironment.getApplication(), id);
        return id;
    }

    private MainActivity main;
    private RecyclerView results;

    /** Opens the search field and types the query; the search runs after the pause. */
    private void search(String query) {
        main = openTab(R.id.navigation_search);
        main.findViewById(R.id.search_bar_constraint).performClick();
        ((EditText) main.findViewById(R.id.search_bar_edit_text)).setText(query);
        results = main.findViewById(R.id.search_results_recycler_view);
    }

    @Test
    public void searchShowsResultsSharesSavesAndClears() throws Exception {
        int userId = signIn();
        search("бишкек");
        idleUntil("the results", () -> results.getChildCount() > 0);
        assertEquals(10, results.getAdapter().getItemCount());
        assertTrue(visibleTexts(results).contains("Бишкек мэриясы коомдук транспортту жаңылайт"));

        results.getChildAt(0).findViewById(R.id.search_item_menu_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_item_search).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/news/114"));

        ShadowDialog.getLatestDialog().findViewById(R.id.save_item_search).performClick();
        idleUntil("the bookmark", () -> !server.bookmarkedNews(userId).isEmpty());
        assertEquals(Arrays.asList(114), server.bookmarkedNews(userId));

        ((EditText) main.findViewById(R.id.search_bar_edit_text)).setText("");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLast() {
        search("Бишкек");
        idleUntil("the results", () -> results.getChildCount() > 0);
        for (int expected : new int[]{20, 21}) {
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            shadowOf(getMainLooper()).idle();
            idleUntil("page of " + expected, () -> results.getAdapter().getItemCount() == expected
                    && main.findViewById(R.id.search_results_progress_bar).getVisibility() == View.GONE);
        }
        results.scrollToPosition(20);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.search_results_progress_bar).getVisibility());
        assertEquals(21, results.getAdapter().getItemCount());
        assertTrue(visibleTexts(results).contains("В Бишкеке заработали умные светофоры"));
    }

    @Test
    public void noMatchShowsNotFound() {
        search("zzzz");
        idleUntil("the not-found text", () -> main.findViewById(R.id.not_found_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void topNewsShowInTheListAndTheBanner() {
        MainActivity main = openTab(R.id.navigation_search);
        RecyclerView top = main.findViewById(R.id.search_recommendations_recycler);
        idleUntil("the top news", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 5);
        shadowOf(getMainLooper()).idle();
        assertTrue(visibleTexts(main.findViewById(R.id.search_recommendations_slider)).contains("Бишкектеги IT-паркка жаңы компаниялар кошулду"));
        assertTrue(visibleTexts(top).contains("Школьники победили на олимпиаде по робототехнике"));
    }
}
