/*
 * Covers MainActivity's Settings tab and the screens it starts: sign-in, language and theme
 * restarts, the notification flag, log-out, the privacy page, a toast after five taps, and the
 * sources editor. Each test presets either a guest or a Firebase user who is already logged in on
 * the test server. It then launches through StartupActivity as the launcher would and switches to
 * Settings. A screen started for a result is built from the exact intent MainActivity recorded,
 * and its result goes back through receiveResult, in this order: click, read the started intent,
 * build the screen, act, return the result. Failed loads are tested by turning the server off,
 * settling, turning it back on and advancing the looper one second.
 */
package kg.avisa.allnews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.presenters.AuthorizationPresenter;
import kg.avisa.allnews.views.AuthorizationActivity;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.PrivacyPolicyActivity;
import kg.avisa.allnews.views.SettingsSourcesActivity;
import kg.avisa.allnews.views.StartupActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 (sign in later), J22-J28 and J36: the Settings tab and what it starts. */
public class SettingsTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    private void presetGuest() {
        presetOnboarding();
        UserManager.storeGuestId(app, "guest-1");
    }

    /** A user signed in to Firebase and logged in on the server (E15), as J4 leaves it. */
    private int presetUser() throws Exception {
        presetOnboarding();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user-token", null));
        // logInOnServer registers the uid of the user just signed in, and returns the server id
        // that later assertions compare against.
        return logInOnServer(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The launcher starts StartupActivity, which passes a returning user or guest on to MainActivity. */
    private MainActivity launchMain() {
        // The intent matches the launcher's ACTION_MAIN and CATEGORY_LAUNCHER, so StartupActivity
        // takes its normal entry path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), StartupActivity.class.getName());
        // A returning guest or user must be passed on to MainActivity; next() fails if
        // StartupActivity started anything else.
        return next(MainActivity.class, Robolectric.buildActivity(StartupActivity.class, launcher).setup().get());
    }

    /** Builds the activity that `from` started last, from that very Intent. */
    private static <T extends Activity> T next(Class<T> type, Activity from) {
        // getNextStartedActivity consumes the recorded intent, so a second call on the same
        // activity returns the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View settings(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(getMainLooper()).idle();
        // Idling runs the tab's transaction first, so the fragment tagged "profileFragment" has a
        // view by the time it is looked up.
        return main.getSupportFragmentManager().findFragmentByTag("profileFragment").getView();
    }

    private void assertSignedInOnServer() {
        // The server's id for the Firebase uid must match the stored user id string. The server
        // must also hold categories 1, 2 and 3 and disabled sources 4 through 10; a guest holds
        // those same sources locally, as the last test shows.
        int id = server.userIdForToken(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(String.valueOf(id), UserManager.getUserId(app));
        assertEquals(Arrays.asList(1, 2, 3), server.favouriteCategories(id));
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10), server.disabledSources(id));
    }

    /**
     * The request is kept so that the sources screen's result can be delivered back against that
     * very intent.
     */
    private Intent sourcesRequest;
    private SettingsSourcesActivity sourcesScreen;

    /** Settings' sources panel: SettingsSourcesActivity with E13's languages and sources listed. */
    private ExpandableListView openSources(MainActivity main) {
        settings(main).findViewById(R.id.panel_sources).performClick();
        sourcesRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        sourcesScreen = Robolectric.buildActivity(SettingsSourcesActivity.class, sourcesRequest).setup().get();
        ExpandableListView list = sourcesScreen.findViewById(R.id.expandable_list);
        // The adapter is set only once the sources have loaded, so a non-null adapter means the
        // list is filled.
        idleUntil("the sources", () -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** The language check box or source switch showing this text, after laying out every row. */
    private static CompoundButton row(ExpandableListView list, String text) {
        shadowOf(getMainLooper()).idle();
        // ExpandableListView only creates child views for rows that fit; measuring and laying out
        // at 1080 by 8000 gives every row room and so a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.source_item_check_box);
            // Language rows have a check box and source rows a switch; whichever one a row has is
            // compared, and the text must match exactly.
            CompoundButton button = (CompoundButton) (box != null ? box : list.getChildAt(i).findViewById(R.id.source_item_switch));
            if (text.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("no row " + text);
    }

    private static List<Integer> ids(List<Source> sources) {
        // Ids are collected in list order, so the list assertions also check order.
        List<Integer> ids = new ArrayList<>();
        for (Source source : sources) ids.add(source.getId());
        return ids;
    }

    @Test
    public void signInLaterFromSettingsOpensAuthorizationAndRestartsSignedIn() {
        presetGuest();
        MainActivity main = launchMain();
        settings(main).findViewById(R.id.sign).performClick();
        // The sign entry starts AuthorizationActivity for a result, and the same intent is needed
        // later for receiveResult.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class, login).setup().get();
        auth.findViewById(R.id.button_google_signIn).performClick();
        deliverGoogleAccount(auth, "later-token");
        // The activity finishes only at the end of the chain that follows the Google account, so
        // waiting for that covers the whole sign-in.
        idleUntil("the sign-in chain", auth::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertSignedInOnServer();
        // Returning RESULT_OK makes MainActivity finish and start itself again; the restarted
        // Settings then shows the log-out label.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(main.isFinishing());
        View restarted = settings(next(MainActivity.class, main));
        assertTrue(visibleTexts(restarted).contains(app.getString(R.string.log_out)));
    }

    @Test
    public void signInOrFavouritesRefusedByTheServerShowSignInFailed() {
        presetGuest();
        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        auth.findViewById(R.id.button_google_signIn).performClick();
        // The server goes down after the click but before the account arrives, so the Google step
        // succeeds and the server login is refused.
        server.setAvailable(false);
        deliverGoogleAccount(auth, "later-token");
        idleUntil("the refused login", () -> auth.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.sign_in_failed), latestToastText());

        server.setAvailable(true);
        int toasts = ShadowToast.shownToastCount();
        // A separate presenter on the same activity sends favourites for an unknown user id.
        // Counting toasts makes the wait need a new toast and not the earlier one, and the
        // activity must stay open.
        new AuthorizationPresenter(auth).setFavoriteCategories("999999", SettingsManager.getCategories(app));
        idleUntil("the refused favourites", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.sign_in_failed), latestToastText());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void guestNotificationSwitchOpensLoginSheetThatSignsIn() {
        presetGuest();
        MainActivity main = launchMain();
        Switch notifications = settings(main).findViewById(R.id.settings_notifications_switch);
        // For a guest the switch stays unchecked, and a bottom sheet asking to log in appears
        // instead.
        notifications.performClick();
        assertFalse(notifications.isChecked());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(app.getString(R.string.need_to_login_notifications), ((TextView) sheet.findViewById(R.id.bottom_login_label)).getText().toString());

        sheet.findViewById(R.id.button_google_signIn).performClick();
        deliverGoogleAccount(main, "sheet-token");
        // Both conditions are needed: the progress bar alone is also hidden before sign-in starts.
        idleUntil("the sign-in chain", () -> main.progressBar.getVisibility() == View.GONE && UserManager.getUserId(app) != null);

        assertSignedInOnServer();
        assertTrue(visibleTexts(settings(main)).contains(app.getString(R.string.log_out)));
    }

    @Test
    public void bookmarksPromptSignInWithNoAccountShowsSignInFailed() {
        presetGuest();
        MainActivity main = launchMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_bookmarks);
        shadowOf(getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("bookmarksFragment").getView().findViewById(R.id.button_google_signIn).performClick();
        // A null token stands for no account, so sign-in fails with a toast, the bar is hidden and
        // no user id is stored.
        deliverGoogleAccount(main, null);
        shadowOf(getMainLooper()).idle();

        assertEquals(app.getString(R.string.sign_in_failed), latestToastText());
        assertEquals(View.GONE, main.progressBar.getVisibility());
        assertNull(UserManager.getUserId(app));
    }

    @Test
    public void languageDialogSwitchesAppToRussian() {
        presetGuest();
        MainActivity main = launchMain();
        settings(main).findViewById(R.id.panel_languages).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking Russian and applying stores "ru" and finishes MainActivity, which starts again.
        dialog.findViewById(R.id.dialog_language_rus_checkbox).performClick();
        dialog.findViewById(R.id.apply_button).performClick();

        assertEquals("ru", SettingsManager.getAppLang(app));
        assertTrue(main.isFinishing());
        MainActivity restarted = next(MainActivity.class, main);
        // Russian tab labels on the restarted screen show that the new locale took effect.
        idleUntil("the main screen in Russian", () -> visibleTexts(restarted.getWindow().getDecorView())
                .containsAll(Arrays.asList("Мои новости", "Политика", "Настройки")));
    }

    @Test
    public void feedTypeSwitchRebuildsHomeInFlipMode() {
        presetGuest();
        MainActivity main = launchMain();
        // The switch stores the flip feed type, and the home fragment is rebuilt with flip_view
        // and without feed_recycler.
        settings(main).findViewById(R.id.settings_feed_type_switch).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(SettingsManager.TYPE_FLIP, SettingsManager.getFeedType(app));
        View home = main.getSupportFragmentManager().findFragmentByTag("homeFragment").getView();
        assertTrue(home.isShown());
        assertNotNull(home.findViewById(R.id.flip_view));
        assertNull(home.findViewById(R.id.feed_recycler));
        idleUntil("the flip feed", () -> visibleTexts(home).contains("Бишкек мэриясы коомдук транспортту жаңылайт"));
    }

    @Test
    public void darkThemeSwitchRestartsInDarkTheme() {
        presetGuest();
        MainActivity main = launchMain();
        // The dark switch restarts the activity; the chip attribute resolving to its dark drawable
        // shows that the dark theme was applied.
        settings(main).findViewById(R.id.settings_dark_theme_switch).performClick();

        assertTrue(SettingsManager.getDarkTheme(app));
        assertTrue(main.isFinishing());
        MainActivity restarted = next(MainActivity.class, main);
        TypedValue chip = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.button_categories, chip, true);
        assertEquals(R.drawable.chip_bg_unselected_dark, chip.resourceId);
        assertTrue(((Switch) settings(restarted).findViewById(R.id.settings_dark_theme_switch)).isChecked());
    }

    @Test
    public void notificationSwitchShowsAndPatchesTheServerFlag() throws Exception {
        int id = presetUser();
        MainActivity main = launchMain();
        Switch notifications = settings(main).findViewById(R.id.settings_notifications_switch);
        // The switch starts unchecked and mirrors the server's flag once that loads.
        idleUntil("the server's flag", notifications::isChecked);
        notifications.performClick();
        // The switch is disabled while the patch is in flight and enabled again when it finishes,
        // after which the server's flag is false.
        assertFalse(notifications.isEnabled());
        idleUntil("the patch", notifications::isEnabled);

        assertFalse(notifications.isChecked());
        assertFalse(server.notification(id));
    }

    @Test
    public void notificationSettingsLoadASecondAfterAFailedLoad() throws Exception {
        presetUser();
        // With the server down before launch, the first load of the notification settings fails;
        // after one simulated second the retry succeeds.
        server.setAvailable(false);
        Switch notifications = settings(launchMain()).findViewById(R.id.settings_notifications_switch);
        settle();
        server.setAvailable(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the server's flag", notifications::isChecked);
    }

    @Test
    public void logOutAfterConfirmClearsUserAndSettingsAndReturnsToOnboarding() throws Exception {
        presetUser();
        MainActivity main = launchMain();
        TextView sign = settings(main).findViewById(R.id.sign);
        assertEquals(app.getString(R.string.log_out), sign.getText().toString());
        sign.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button runs the log-out; idling lets the restart start.
        shadowOf(getMainLooper()).idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(UserManager.getUserId(app));
        assertTrue(SettingsManager.getNewsLangs(app).isEmpty());
        assertTrue(SettingsManager.getCategories(app).isEmpty());
        assertTrue(main.isFinishing());
        // After log-out, MainActivity hands over to StartupActivity, which shows the app language
        // choice again.
        StartupActivity onboarding = next(StartupActivity.class, main);
        assertTrue(visibleTexts(onboarding.getWindow().getDecorView()).contains(app.getString(R.string.choose_app_language)));
    }

    @Test
    public void privacyTextOpensThePrivacyPolicyPage() {
        presetGuest();
        MainActivity main = launchMain();
        settings(main).findViewById(R.id.settings_privacy_text).performClick();

        PrivacyPolicyActivity privacy = next(PrivacyPolicyActivity.class, main);
        // The page's WebView is the first child of the container, and its last loaded URL must be
        // the agreement page.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("https://news-portal.example/user_agreement/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fiveQuickTapsOnUserNameShowTheCredits() {
        presetGuest();
        MainActivity main = launchMain();
        View name = settings(main).findViewById(R.id.user_name);
        // Four taps in a row, with no time passing, give no toast; the fifth shows the credits.
        for (int i = 0; i < 4; i++) name.performClick();
        assertNull(latestToastText());
        name.performClick();
        assertEquals("Иван Петров\nСергей Смирнов\nАнна Кузнецова", latestToastText());
    }

    @Test
    public void sourcesScreenSavesLanguagesAndSourcesAndReloadsTheFeed() throws Exception {
        int id = presetUser();
        MainActivity main = launchMain();
        View home = main.findViewById(R.id.main_container);
        // The feed is loaded before the sources change, so the reload after the result is seen in
        // the same view.
        idleUntil("the feed", () -> visibleTexts(home).contains("Бишкек мэриясы коомдук транспортту жаңылайт"));
        ExpandableListView list = openSources(main);
        row(list, "Русский").performClick();
        row(list, "Кабар Пресс").performClick();
        row(list, "Нарын Үнү").performClick();
        // The three clicks leave sources 1, 5 and 9 disabled and two news languages; applying
        // saves these on the server and locally.
        sourcesScreen.findViewById(R.id.apply_button).performClick();
        idleUntil("the save", sourcesScreen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(sourcesScreen).getResultCode());
        assertEquals(Arrays.asList(1, 5, 9), server.disabledSources(id));
        assertEquals(Arrays.asList(1, 5, 9), ids(SettingsManager.getDisabledSources(app)));
        assertEquals(2, SettingsManager.getNewsLangs(app).size());
        // After the result is delivered, returning to Home reloads the feed; scrolling to row 1
        // must show a second item.
        shadowOf(main).receiveResult(sourcesRequest, Activity.RESULT_OK, shadowOf(sourcesScreen).getResultIntent());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        idleUntil("the reloaded feed", () -> visibleTexts(home).contains("Бишкек мэриясы коомдук транспортту жаңылайт"));
        ((RecyclerView) home.findViewById(R.id.feed_recycler)).scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        assertTrue(visibleTexts(home).contains("Шайлоо комиссиясы жыйынтыктарды жарыялады"));
    }

    @Test
    public void sourcesScreenAsksAgainASecondAfterAFailedLoad() throws Exception {
        presetGuest();
        server.setAvailable(false);
        // The sources screen is built directly, so with the server down its first load fails, and
        // the retry after one second must fill the list.
        ExpandableListView list = Robolectric.buildActivity(SettingsSourcesActivity.class).setup().get().findViewById(R.id.expandable_list);
        settle();
        server.setAvailable(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the sources", () -> list.getExpandableListAdapter() != null);
    }

    @Test
    public void sourcesScreenKeepsTheOnlyLanguageChecked() {
        presetGuest();
        ExpandableListView list = openSources(launchMain());
        CompoundButton kyrgyz = row(list, "Кыргызча");
        // Unchecking the only language is refused with a toast; the box stays checked and group 0
        // stays expanded.
        kyrgyz.performClick();

        assertEquals(app.getString(R.string.choose_one_language), latestToastText());
        assertTrue(kyrgyz.isChecked());
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void sourcesScreenRefusesALanguageWithFewerThanThreeSources() {
        presetGuest();
        MainActivity main = launchMain();
        ExpandableListView list = openSources(main);
        // Switching off one source leaves its language with fewer than three, so Apply is refused,
        // the screen stays open and the local list is unchanged.
        row(list, "Кабар Пресс").performClick();
        sourcesScreen.findViewById(R.id.apply_button).performClick();

        assertEquals(app.getString(R.string.choose_three_sources), latestToastText());
        assertFalse(sourcesScreen.isFinishing());
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10), ids(SettingsManager.getDisabledSources(app)));
    }
}
