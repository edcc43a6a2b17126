/*
 * Drives MainActivity through Robolectric as a returning guest, always reaching it by launching
 * StartupActivity and then building whatever activity that launch started, so each test sees the
 * same hand-off a real start would. Tests share the application context and its stored
 * preferences. firstLaunchDaysAgo rewrites the first-launch time in the SettingsManager
 * preferences file, and later launches in the same test read it back, so the order of steps inside
 * a test matters. rateDialogOf compares the latest dialog before and after a launch. pressBack
 * sends a full key press and drains the main looper before the test checks anything.
 */
package kg.avisa.allnews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.StartupActivity;
import kg.avisa.allnews.views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own jobs: rate us (J29), update check (J30), offline start (J31), deep link (J34), Back (J35). */
public class MainScreenTest extends AppTestSupport {

    /**
     * Milliseconds in a day; firstLaunchDaysAgo multiplies fractional days by it, so 3.5 days
     * gives 302,400,000 ms.
     */
    private static final long DAY = 86_400_000L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the MainActivity from the most recent launch, overwritten by each launch;
     * recreate and the final lifecycle teardown go through it.
     */
    private ActivityController<MainActivity> mainController;

    /** What onboarding as a guest would have stored. */
    @Before
    public void returningGuest() {
        // A stored guest id plus preset onboarding makes StartupActivity hand straight off to
        // MainActivity instead of showing onboarding, which launch relies on.
        UserManager.storeGuestId(app, "guest-1");
        presetOnboarding();
    }

    /** Launches the app as Android would and follows StartupActivity to the MainActivity it starts. */
    private MainActivity launch(Intent launchIntent) {
        // setClassName aims the intent at StartupActivity but keeps its action, categories, data
        // and extras, so a deep-link intent arrives the way the system would route it.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                launchIntent.setClassName(app, StartupActivity.class.getName())).setup().get();
        // The intent StartupActivity started is reused as is, so any data or extras it forwarded
        // reach MainActivity.
        Intent main = shadowOf(startup).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        return mainController.get();
    }

    private MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void firstLaunchDaysAgo(double days) {
        // commit writes synchronously, so the value is stored before the next launch reads it; the
        // long cast truncates, so 2.9 days becomes 250,560,000 ms.
        app.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit()
                .putLong("app_first_launch", System.currentTimeMillis() - (long) (days * DAY)).commit();
    }

    /** The rate dialog this launch showed, or null. */
    private Dialog rateDialogOf(Runnable launch) {
        // Recording the previous latest dialog lets a launch that shows nothing return null,
        // rather than a dialog shown by an earlier launch in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        launch.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is new, non-null and still showing.
        return dialog != before && dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void pressBack(Activity activity) {
        // Both halves are sent because the default Back handling acts on key-up only after it has
        // seen the matching key-down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Draining the main looper lets posted work such as fragment transactions and toasts
        // finish before the assertions run.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rateUsStarOpensStorePage() {
        // 3.5 days is past the three-day mark that rateUsTimingRule pins down, so this launch
        // shows the dialog.
        firstLaunchDaysAgo(3.5);
        MainActivity main = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);

        // Setting the rating alone must dismiss the dialog, record "rate" and open the store page;
        // no separate confirm tap is needed.
        assertFalse(dialog.isShowing());
        assertEquals("rate", SettingsManager.getUserRateResponse(app));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kg.avisa.allnews", store.getDataString());
    }

    @Test
    public void rateUsTimingRule() {
        // With no first-launch time written by the test, a fresh launch shows no dialog, and 2.9
        // days is still too early.
        assertNull("first launch", rateDialogOf(this::launch));
        firstLaunchDaysAgo(2.9);
        assertNull("day 2", rateDialogOf(this::launch));

        // 3.1 days crosses the three-day mark, so the dialog appears with its Later button
        // visible.
        firstLaunchDaysAgo(3.1);
        Dialog dialog = rateDialogOf(this::launch);
        View later = dialog.findViewById(R.id.later_dialog);
        assertTrue(later.isShown());
        later.performClick();
        assertEquals("later", SettingsManager.getUserRateResponse(app));

        // After Later the threshold becomes seven days: 6.9 days stays silent, while 7.1 days
        // shows the dialog again without Later and the stored response reads "rate" while it is
        // open.
        firstLaunchDaysAgo(6.9);
        assertNull("day 6 after later", rateDialogOf(this::launch));
        firstLaunchDaysAgo(7.1);
        dialog = rateDialogOf(this::launch);
        assertFalse(dialog.findViewById(R.id.later_dialog).isShown());
        assertEquals("rate", SettingsManager.getUserRateResponse(app));
        // Cancel records a final answer, so even 30 days later no dialog follows.
        dialog.findViewById(R.id.cancel_dialog).performClick();
        assertEquals("cancel", SettingsManager.getUserRateResponse(app));
        firstLaunchDaysAgo(30);
        assertNull("after an answer", rateDialogOf(this::launch));
    }

    @Test
    public void newerMajorVersionShowsUpdatePanelAndSkipHidesIt() {
        // A newer version flagged major is the case that shows the panel; the next test covers the
        // cases that must not.
        server.addAndroidVersion("2", true);
        MainActivity main = launch();
        View panel = main.findViewById(R.id.update_app_viewgroup);
        // The version check answers asynchronously, so the test waits for the panel instead of
        // checking at once.
        idleUntil("the update panel", panel::isShown);
        main.findViewById(R.id.skip_update_button).performClick();
        assertFalse(panel.isShown());
    }

    @Test
    public void updateRuleNeedsNewerVersionAndMajorLatest() throws Exception {
        MainActivity main = launch();
        // settle runs after each launch so a late version answer cannot make the panel appear
        // after the assertion.
        settle();
        assertFalse("only the installed version", main.findViewById(R.id.update_app_viewgroup).isShown());

        server.addAndroidVersion("2", false);
        main = launch();
        settle();
        assertFalse("newer, latest not major", main.findViewById(R.id.update_app_viewgroup).isShown());

        // reset drops the version "2" entry before "1" is added as major, which must not count as
        // newer than the installed version.
        server.reset();
        server.addAndroidVersion("1", true);
        main = launch();
        settle();
        assertFalse("major, not newer", main.findViewById(R.id.update_app_viewgroup).isShown());
    }

    @Test
    public void offlineStartShowsErrorAndRetryRebuildsTabs() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        // The default network is kept so it can be restored halfway through the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowCm.setActiveNetworkInfo(null);
        MainActivity main = launch();
        View error = main.findViewById(R.id.not_found_layout);
        assertTrue(error.isShown());
        // Retry while still offline must leave the error layout showing.
        main.findViewById(R.id.retryButton).performClick();
        assertTrue("still offline", error.isShown());

        // The home fragment's current view is kept to prove that a successful retry replaces it
        // instead of reusing it.
        View homeBefore = main.getSupportFragmentManager().findFragmentByTag("homeFragment").getView();
        shadowCm.setActiveNetworkInfo(network);
        main.findViewById(R.id.retryButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(error.isShown());
        View home = main.getSupportFragmentManager().findFragmentByTag("homeFragment").getView();
        assertNotSame(homeBefore, home);
        TabLayout tabs = home.findViewById(R.id.tablayout_home);
        // Four tabs with the second labelled Экономика shows the tabs were rebuilt from server
        // data once the network returned.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Экономика", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void deepLinkOpensRedirectTarget() {
        // The redirect query parameter, not the link.php address, is what the web screen must
        // load.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://news.example/link.php?redirect=https://news.example/news/114")));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The WebView is looked up as the first child of web_view_container, so adding a view
        // before it there would break this lookup.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("https://news.example/news/114", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void recreatedMainScreenKeepsOneSetOfTabsAndTheShownOne() {
        // Switching to categories before recreate checks that the shown tab survives a
        // configuration change.
        launch().findViewById(R.id.navigation_category).performClick();
        MainActivity main = mainController.recreate().get();
        shadowOf(getMainLooper()).idle();
        // Five children in main_container means the restored fragments were not added a second
        // time on recreate.
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("categoriesFragment").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());
        // Back from a non-home tab returns to home, even after recreation.
        pressBack(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("categoriesFragment").isVisible());
    }

    @Test
    public void backGoesHomeThenMyNewsThenNeedsSecondPress() {
        MainActivity main = launch();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        main.findViewById(R.id.navigation_search).performClick();
        assertEquals(R.id.navigation_search, navigation.getSelectedItemId());
        pressBack(main);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());

        TabLayout tabs = main.findViewById(R.id.tablayout_home);
        ViewPager pager = main.findViewById(R.id.viewpager_home);
        // Tapping the third tab and then pressing Back moves the pager back to the first tab
        // before any exit prompt.
        tabs.getTabAt(2).view.performClick();
        assertEquals(2, pager.getCurrentItem());
        pressBack(main);
        assertEquals(0, pager.getCurrentItem());

        // On home's first tab, Back only shows the press-twice toast and leaves the activity
        // running.
        pressBack(main);
        assertEquals(main.getString(R.string.click_twice_to_exit), latestToastText());
        assertFalse(main.isFinishing());
        // 2.1 seconds passes the two-second window, so the next press counts as a first press
        // again; only a second press inside the window finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(main);
        assertFalse("a press after two seconds asks again", main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        // Runs the finished activity through the rest of its lifecycle.
        mainController.pause().stop().destroy();
    }
}
