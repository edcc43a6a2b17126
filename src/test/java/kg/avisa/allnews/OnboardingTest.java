/*
 * Walks StartupActivity's three onboarding pages through Robolectric: an app-language chip on page
 * 0, news languages and categories on page 1, then finishing as a guest or through Google sign-in
 * on page 2. Each test checks what ends up in SettingsManager, UserManager and on the test server.
 * Helpers build launcher and deep-link intents aimed explicitly at StartupActivity, read the pager
 * page and the next button, and read chip texts after forcing the recyclers to lay out. toLastPage
 * chains the steps in the order the pages require, and startedMain checks that the hand-off went
 * to MainActivity. The last test starts with a stored user, so StartupActivity skips onboarding
 * and forwards the link or push extras.
 */
package kg.avisa.allnews;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.presenters.HomeTabPresenter;
import kg.avisa.allnews.presenters.StartupActivityPresenter;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.StartupActivity;
import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding (J1-J4) and the launcher's choice, run from StartupActivity against the stand-in server. */
public class OnboardingTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent launcher() {
        // setClassName targets StartupActivity directly, so the test does not depend on resolving
        // the manifest's intent filters.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("kg.avisa.allnews", StartupActivity.class.getName());
    }

    private static Intent deepLink(Uri link) {
        // BROWSABLE marks the intent as coming from a web link, as a browser sends it.
        return new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .setClassName("kg.avisa.allnews", StartupActivity.class.getName());
    }

    private static StartupActivity launch(Intent intent) {
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    private static Button next(StartupActivity activity) {
        return activity.findViewById(R.id.startup_next_button);
    }

    private static int page(StartupActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.startup_viewpager)).getCurrentItem();
    }

    /** The chip texts of a recycler, once it has laid out its children. */
    private static List<String> chips(StartupActivity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Measuring exactly 1080 wide and at most 1920 tall, then laying out, makes the recycler
        // bind its visible children; before that getChildCount returns zero.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so chips beyond the 1920-pixel height would be missing
        // from the list.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(R.id.hashtag_category_text)).getText().toString());
        }
        return texts;
    }

    /** Taps the first n category chips on page 1 once they show. */
    private static void tapCategories(StartupActivity activity, int n) {
        // Categories load asynchronously, so the taps wait until at least four chips exist, then
        // tap child positions 0 to n-1 in display order.
        idleUntil("categories", () -> chips(activity, R.id.startup_categories_recycler).size() >= 4);
        RecyclerView recycler = activity.findViewById(R.id.startup_categories_recycler);
        for (int i = 0; i < n; i++) recycler.getChildAt(i).findViewById(R.id.hashtag_category_text).performClick();
        // Idles so any work posted by the taps has run before the caller moves on.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs J1 (the chip langChip) and J2 (the first three categories) through the screens to the last page. */
    private static StartupActivity toLastPage(int langChip) {
        // Page 0 picks the app language, page 1 takes three categories, the fewest the next button
        // accepts, and the helper returns only after the pager has reached page 2.
        StartupActivity activity = launch(launcher());
        activity.findViewById(langChip).performClick();
        next(activity).performClick();
        tapCategories(activity, 3);
        next(activity).performClick();
        idleUntil("the last page", () -> page(activity) == 2);
        return activity;
    }

    private static List<Integer> ids(List<? extends HomeTabPresenter.Queryable> items) {
        List<Integer> ids = new ArrayList<>();
        for (HomeTabPresenter.Queryable item : items) ids.add(item.getId());
        // Sorting makes the comparison independent of the order in which items are stored or
        // returned.
        return sorted(ids);
    }

    private static Intent startedMain(StartupActivity activity) {
        // Each call consumes one started intent, so a second call for the same launch sees the
        // next one or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void choosingAnAppLanguageStoresItAndRelabelsTheScreen() {
        StartupActivity activity = launch(launcher());
        View screen = activity.getWindow().getDecorView();
        // Kyrgyz ("ky") is the stored language before any chip is tapped.
        assertEquals("ky", SettingsManager.getAppLang(app));

        // Each chip switches the stored language and relabels the next button and title within the
        // same activity instance.
        activity.findViewById(R.id.item_ru_text).performClick();
        assertEquals("ru", SettingsManager.getAppLang(app));
        assertEquals("Далее", next(activity).getText().toString());
        assertTrue(visibleTexts(screen).contains("Выберите язык приложения"));

        activity.findViewById(R.id.item_kg_text).performClick();
        assertEquals("ky", SettingsManager.getAppLang(app));
        assertEquals("Кийинки", next(activity).getText().toString());
        assertTrue(visibleTexts(screen).contains("Колдонмонун тилин тандаңыз"));
    }

    @Test
    public void newsLanguagesAndThreeCategoriesAreChosenAndStored() {
        StartupActivity activity = launch(launcher());
        activity.findViewById(R.id.item_ru_text).performClick();
        next(activity).performClick();
        // After choosing Russian, exactly two news-language chips appear, and a single news
        // language with id 2 is stored.
        idleUntil("languages", () -> chips(activity, R.id.startup_languages_recycler).size() == 2);
        assertEquals(Arrays.asList("Кыргызча", "Русский"), chips(activity, R.id.startup_languages_recycler));
        List<Language> newsLangs = SettingsManager.getNewsLangs(app);
        assertEquals(1, newsLangs.size());
        assertEquals(2, newsLangs.get(0).getId());

        tapCategories(activity, 3);
        // The fourth chip stays untapped, while the three tapped ones are stored as ids 5, 6 and
        // 7.
        assertEquals(Arrays.asList("#Общество", "#Происшествия", "#Технологии", "#Здоровье"),
                chips(activity, R.id.startup_categories_recycler));
        assertEquals(Arrays.asList(5, 6, 7), ids(SettingsManager.getCategories(app)));

        next(activity).performClick();
        idleUntil("the last page", () -> page(activity) == 2);
        // On the last page the next button reads Пропустить instead of Далее.
        assertEquals("Пропустить", next(activity).getText().toString());
    }

    @Test
    public void fewerThanThreeCategoriesShowsTheToastAndStays() {
        StartupActivity activity = launch(launcher());
        // With the default language and only two categories tapped, next must refuse, stay on page
        // 1 and store no categories.
        next(activity).performClick();
        tapCategories(activity, 2);
        next(activity).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Жок дегенде үч категорияны тандаңыз", latestToastText());
        assertEquals(1, page(activity));
        assertTrue(SettingsManager.getCategories(app).isEmpty());
    }

    @Test
    public void nextOnTheLastPageFinishesAsGuest() {
        // Next on the last page skips sign-in: a guest id with the "guest-" prefix is stored, no
        // user id is stored, and MainActivity shows its tabs.
        StartupActivity activity = toLastPage(R.id.item_kg_text);
        next(activity).performClick();
        idleUntil("MainActivity", activity::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedMain(activity)).setup().get();
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Саясат", "Экономика", "Спорт")));
        assertTrue(UserManager.getGuestId(app).startsWith("guest-"));
        assertNull(UserManager.getUserId(app));
        // Ids 4 through 10 are stored as disabled sources after onboarding in Kyrgyz.
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10), ids(SettingsManager.getDisabledSources(app)));
    }

    @Test
    public void googleSignInLogsInAndSendsFavouritesAndDisabledSources() {
        // OkHttp's logger is captured so the test can check that the Firebase uid never appears in
        // what is logged during login.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler okHttpLog = new StreamHandler(log, new SimpleFormatter());
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(okHttpLog);
        StartupActivity activity = toLastPage(R.id.item_kg_text);
        activity.findViewById(R.id.button_google_signIn).performClick();
        // The progress bar is visible as soon as sign-in starts, before any account is delivered.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        deliverGoogleAccount(activity, "token-x");
        idleUntil("MainActivity", activity::isFinishing);

        startedMain(activity);
        // The server maps the Firebase uid to a numeric user id, which UserManager must store as a
        // string.
        Integer id = server.userIdForToken(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(id);
        assertEquals(String.valueOf(id), UserManager.getUserId(app));
        // Favourites 1, 2 and 3 and disabled sources 4 to 10 must reach the server under this user
        // id, and the same sources stay stored locally.
        assertEquals(Arrays.asList(1, 2, 3), sorted(server.favouriteCategories(id)));
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10), sorted(server.disabledSources(id)));
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10), ids(SettingsManager.getDisabledSources(app)));
        // StreamHandler buffers records, so it is flushed before reading; removing it stops later
        // tests from writing into this stream.
        okHttpLog.flush();
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(okHttpLog);
        assertFalse("the login body is not logged", log.toString().contains(FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void googleSignInRefusedByTheServerShowsSignInFailed() {
        StartupActivity activity = toLastPage(R.id.item_kg_text);
        activity.findViewById(R.id.button_google_signIn).performClick();
        // The server is turned off only after the sign-in tap, so the earlier pages loaded
        // normally and just the login request fails.
        server.setAvailable(false);
        deliverGoogleAccount(activity, "token-x");
        // The failure path hides the progress bar, so the test waits for that before expecting the
        // sign-in failed toast and no exit.
        idleUntil("the failure", () -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals(app.getString(R.string.sign_in_failed), latestToastText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aUserWithoutAnIdPostsNoFavourites() {
        StartupActivity activity = launch(launcher());
        // Passing the string "null" as the user id with an empty list must return without
        // throwing; there is no other assertion.
        new StartupActivityPresenter(activity).setFavoriteCategories("null", new ArrayList<>());
    }

    @Test
    public void googleSignInWithoutAnAccountShowsSignInFailedAndStays() {
        StartupActivity activity = toLastPage(R.id.item_ru_text);
        activity.findViewById(R.id.button_google_signIn).performClick();
        // Consumes the account-picker intent so the later null check sees only intents started
        // after the failure.
        shadowOf(activity).getNextStartedActivity(); // the account picker
        // With a null token, sign-in ends with the Russian failure toast, a hidden progress bar,
        // no new activity and no stored user id.
        deliverGoogleAccount(activity, null);
        shadowOf(getMainLooper()).idle();

        assertEquals("Не удалось войти", latestToastText());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserManager.getUserId(app));
    }

    @Test
    public void aReturningUserGoesStraightToMainWithDeepLinkAndPushExtras() {
        // A stored guest id is enough to skip onboarding, and the deep-link Uri must arrive
        // unchanged as the data of the MainActivity intent.
        UserManager.storeGuestId(app, "guest-1");
        Uri link = Uri.parse("https://news.example/link.php?redirect=https://news.example/news/101");
        StartupActivity viaLink = launch(deepLink(link));
        assertEquals(link, startedMain(viaLink).getData());
        assertTrue(viaLink.isFinishing());

        // logOut then storeUserId switches to a signed-in user; the link and news_id extras must
        // be copied onto the MainActivity intent.
        UserManager.logOut(app);
        UserManager.storeUserId(app, 3);
        StartupActivity viaPush = launch(launcher().putExtra("link", "https://news.example/news/114").putExtra("news_id", "114"));
        Intent started = startedMain(viaPush);
        assertEquals("https://news.example/news/114", started.getStringExtra("link"));
        assertEquals("114", started.getStringExtra("news_id"));
        assertTrue(viaPush.isFinishing());
    }

    private static List<Integer> sorted(List<Integer> list) {
        // Sorts a copy so the caller's list is left unchanged.
        List<Integer> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
