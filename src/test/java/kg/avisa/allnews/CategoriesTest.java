/*
 * Checks the Categories tab of MainActivity and the two screens it starts, under Robolectric with
 * the test server. openCategories sets main, which the chip taps, back and the result hand-off all
 * use, so it, or openEditor which calls it, must run first. Started screens are built by hand from
 * the Intent MainActivity started, and their results are handed back through receiveResult.
 * Favourites are checked both in SettingsManager and on the server, and a chip's text colour tells
 * whether its category is marked.
 */
package kg.avisa.allnews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.views.CategoriesEditActivity;
import kg.avisa.allnews.views.CategoryNewsActivity;
import kg.avisa.allnews.views.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J19 from MainActivity's Categories tab: browse, category news with its star, edit favourites. */
public class CategoriesTest extends AppTestSupport {

    /**
     * Set by openCategories; openCategory, back, openEditor and the tests all read it.
     */
    private MainActivity main;

    /** Opens the Categories tab (favourites 1-3 stored) and waits for the chips. */
    private RecyclerView openCategories() {
        main = SearchTest.openTab(R.id.navigation_category).get();
        RecyclerView chips = main.findViewById(R.id.reading_categories);
        // Eight chips are expected, one per category the test server offers; the count is polled
        // because they load asynchronously.
        idleUntil("the chips", () -> chips.getChildCount() == 8);
        return chips;
    }

    private static TextView chip(RecyclerView chips, String text) {
        // Only attached children are searched, so the chip must already be laid out;
        // AssertionError is thrown when no child carries the text.
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.hashtag_category_text);
            if (chip.getText().toString().equals(text)) return chip;
        }
        throw new AssertionError("no chip " + text);
    }

    private static boolean marked(TextView chip) {
        // A chip counts as marked when its text colour equals the white colour resource.
        return chip.getCurrentTextColor() == chip.getResources().getColor(R.color.white);
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Ids come in stored order, so comparing with lists also checks that a new favourite is
        // appended at the end.
        for (CategoryListItem c : SettingsManager.getCategories(RuntimeEnvironment.getApplication())) ids.add(c.getId());
        return ids;
    }

    /** Taps a chip and opens CategoryNewsActivity from the Intent the app started. */
    private CategoryNewsActivity openCategory(RecyclerView chips, String text) {
        chip(chips, text).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The activity is built from the started Intent so that its extras are exactly what
        // MainActivity sent; idling then lets its first load run.
        CategoryNewsActivity activity = Robolectric.buildActivity(CategoryNewsActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Goes back from a started screen and hands its result to MainActivity, as Android would. */
    private void back(Activity activity, View backButton) {
        // The Intent is kept before clicking back, because receiveResult needs the Intent that
        // started this screen.
        Intent started = activity.getIntent();
        backButton.performClick();
        // The back button must finish the screen; otherwise there would be no result to hand over.
        assertTrue(activity.isFinishing());
        // The finishing screen's result code and data are delivered to main by hand, and idling
        // afterwards lets main act on them.
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void categoriesShowWithFavouritesMarkedAndOpenOne() {
        RecyclerView chips = openCategories();
        // The three stored favourites must be drawn marked, and the two other chips checked below
        // must not be.
        assertTrue(marked(chip(chips, "#Саясат")) && marked(chip(chips, "#Экономика")) && marked(chip(chips, "#Спорт")));
        assertFalse(marked(chip(chips, "#Маданият")) || marked(chip(chips, "#Коом")));

        chip(chips, "#Маданият").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryNewsActivity.class.getName(), started.getComponent().getClassName());
        // This chip must start CategoryNewsActivity with category id 4, its title without the '#',
        // and enabled false, since it is not a favourite.
        assertEquals(4, started.getIntExtra("categoryId", -1));
        assertEquals("Маданият", started.getStringExtra("categoryTitle"));
        assertFalse(started.getBooleanExtra("enabled", true));
    }

    @Test
    public void categoriesLoadOnceTheServerAnswersAgain() throws Exception {
        // The server is down while the tab opens, and settle lets that first load fail before the
        // server comes back.
        server.setAvailable(false);
        main = SearchTest.openTab(R.id.navigation_category).get();
        settle();
        server.setAvailable(true);
        RecyclerView chips = main.findViewById(R.id.reading_categories);
        idleUntil("the chips", () -> {
            // Advancing the clock by a second on each poll lets any delayed reload run; the chips
            // must appear without reopening the tab.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return chips.getChildCount() == 8;
        });
    }

    @Test
    public void categoryNewsShowAndTheStarSubscribes() throws Exception {
        // Logging in lets the favourites be checked on the server for this user.
        int userId = logInOnServer("uid-categories");
        RecyclerView chips = openCategories();
        CategoryNewsActivity news = openCategory(chips, "#Маданият");
        assertEquals("Маданият", ((TextView) news.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView feed = news.findViewById(R.id.feed_recycler);
        idleUntil("the category's news", () -> feed.getChildCount() > 0);
        assertTrue(visibleTexts(feed).contains("Нарында улуттук оюндар фестивалы өттү"));

        ImageButton star = news.findViewById(R.id.button_subscribe);
        // Tapping the star of a category that is not a favourite must switch the icon to the
        // filled star.
        star.performClick();
        assertEquals(R.drawable.ic_baseline_star_24px, shadowOf(star.getDrawable()).getCreatedFromResId());
        back(news, news.findViewById(R.id.button_back));

        // Once the result reaches main, the chip must be marked and category 4 appended to the
        // stored favourites.
        assertTrue(marked(chip(chips, "#Маданият")));
        assertEquals(Arrays.asList(1, 2, 3, 4), storedIds());
        // The server update can arrive later, so its size is polled before the list is compared in
        // order.
        idleUntil("the favourites on the server", () -> server.favouriteCategories(userId).size() == 4);
        assertEquals(Arrays.asList(1, 2, 3, 4), server.favouriteCategories(userId));
    }

    @Test
    public void recreatedCategoryNewsShowsOneFeed() {
        chip(openCategories(), "#Маданият").performClick();
        // setup() followed by recreate() rebuilds the screen from the same Intent, as after a
        // configuration change.
        ActivityController<CategoryNewsActivity> controller = Robolectric.buildActivity(CategoryNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CategoryNewsActivity news = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        // After recreation the container must hold exactly one child, so no second feed is added
        // on top of the one restored.
        assertEquals(1, ((ViewGroup) news.findViewById(R.id.main_container)).getChildCount());
        RecyclerView feed = news.findViewById(R.id.feed_recycler);
        idleUntil("the category's news", () -> feed.getChildCount() > 0);
    }

    @Test
    public void unsubscribingWithThreeFavouritesIsRefused() {
        RecyclerView chips = openCategories();
        CategoryNewsActivity news = openCategory(chips, "#Саясат");
        ImageButton star = news.findViewById(R.id.button_subscribe);
        // With exactly three favourites, unsubscribing from one must be refused: a toast appears
        // and the star stays filled.
        star.performClick();
        assertEquals(news.getString(R.string.choose_three_categories), latestToastText());
        assertEquals(R.drawable.ic_baseline_star_24px, shadowOf(star.getDrawable()).getCreatedFromResId());
        back(news, news.findViewById(R.id.button_back));

        assertTrue(marked(chip(chips, "#Саясат")));
        // The stored favourites must stay 1, 2 and 3 after the result reaches main.
        assertEquals(Arrays.asList(1, 2, 3), storedIds());
    }

    /** Opens the editor from the Categories tab and waits for its chips. */
    private CategoriesEditActivity openEditor() {
        openCategories();
        // The edit button must start CategoriesEditActivity, which is then built from that Intent
        // like the category screen.
        main.findViewById(R.id.categories_edit_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        CategoriesEditActivity edit = Robolectric.buildActivity(CategoriesEditActivity.class, started).setup().get();
        RecyclerView chips = edit.findViewById(R.id.reading_categories);
        idleUntil("the editor's chips", () -> chips.getChildCount() == 8);
        return edit;
    }

    @Test
    public void editingFavouritesSavesThemAndRebuildsTheHomeTabs() throws Exception {
        int userId = logInOnServer("uid-categories");
        CategoriesEditActivity edit = openEditor();
        // Tapping an unmarked chip in the editor adds category 4 to the selection.
        chip(edit.findViewById(R.id.reading_categories), "#Маданият").performClick();
        Intent started = edit.getIntent();
        edit.findViewById(R.id.button_save).performClick();
        // The editor finishes only once saving is done, so finishing is polled; by then both the
        // stored and the server favourites must be 1 to 4 in order.
        idleUntil("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(Arrays.asList(1, 2, 3, 4), storedIds());
        assertEquals(Arrays.asList(1, 2, 3, 4), server.favouriteCategories(userId));

        // Delivering RESULT_OK to main must rebuild the home tabs, with the new category as the
        // last tab.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tablayout_home);
        assertTrue(tabs.isShown());
        assertEquals("Маданият", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
    }

    @Test
    public void savingFewerThanThreeIsRefused() throws Exception {
        int userId = logInOnServer("uid-categories");
        CategoriesEditActivity edit = openEditor();
        // Tapping a marked chip removes it and leaves two favourites, fewer than the three
        // required.
        chip(edit.findViewById(R.id.reading_categories), "#Саясат").performClick();
        edit.findViewById(R.id.button_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(edit.getString(R.string.choose_three_categories), latestToastText());
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList(1, 2, 3), storedIds());
        // After a refused save nothing may be stored locally or sent to the server.
        assertTrue(server.favouriteCategories(userId).isEmpty());
    }
}
