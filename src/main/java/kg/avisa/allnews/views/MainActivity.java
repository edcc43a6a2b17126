/*
 * Hosts the app's five main tabs and the sign-in flow around them. The tab fragments are added
 * once, all hidden, and then switched by hide/show transactions; `active` always names the shown
 * one so the next switch can hide it. On creation the activity applies the saved theme and
 * language before inflating its layout, then checks connectivity, published app versions, the rate
 * prompt and incoming links. Google sign-in runs as a chain: sheet, Google account, Firebase
 * credential, presenter login, favorite categories, sources, disabled sources. Each failure in
 * that chain clears the progress overlay and any partial login.
 */
package kg.avisa.allnews.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.InternetConnection;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.interfaces.BackPressedListener;
import kg.avisa.allnews.interfaces.ConnectionErrorListener;
import kg.avisa.allnews.interfaces.FlipFeedParentActivityListener;
import kg.avisa.allnews.interfaces.YoutubeSlideListener;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.models.VersionsItem;
import kg.avisa.allnews.models.VersionsPlatform;
import kg.avisa.allnews.presenters.AuthorizationPresenter;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.repos.HomeTabLocalRepo;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements FlipFeedParentActivityListener,
        ConnectionErrorListener, MVPContract.AuthorizationView {

    /**
     * Tag for the debug logs written by checkIfRateUs.
     */
    private final String TAG = "MainActivity";

    private LinearLayout notFoundLayout;
    private Button retryButton;
    /**
     * Shown as a loading overlay while navigation is hidden during sign-in; each end of the
     * sign-in chain hides it and shows navigation again.
     */
    public LinearLayout progressBar;
    private BottomNavigationView navigation;


    private AuthorizationPresenter presenter;
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code used to recognise the Google sign-in result in onActivityResult.
     */
    static final int GOOGLE_SIGN = 333;
    /**
     * Values for showLoginSheet's type; any other value leaves the sheet label as inflated.
     */
    public static final int SHEET_BOOKMARKS = 1;
    public static final int SHEET_NOTIFICATIONS = 2;

    /**
     * Stop targets for playing videos in the current feed item; emptied each time
     * onCurrentFeedItemHidden runs.
     */
    private ArrayList<YoutubeSlideListener> youtubeSlideListeners;
    /**
     * At most one listener, set by a fragment; while it is null, back presses take the default
     * path.
     */
    private BackPressedListener backPressedListener;

    /**
     * These instances are replaced by the restored ones in initFragments when the activity is
     * recreated.
     */
    Fragment homeFragment = new HomeFragment();
    Fragment searchFragment = new SearchFragment();
    Fragment categoriesFragment = new CategoriesFragment();
    Fragment bookmarksFragment = new BookmarksFragment();
    Fragment profileFragment = new SettingsFragment();
    final FragmentManager fm = getSupportFragmentManager();
    /**
     * Must always point at the visible tab, because every switch hides `active` before showing the
     * new fragment.
     */
    Fragment active = homeFragment;
    /**
     * Set by the first back press on the home start screen and cleared again after two seconds.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onStart() {
        // Sets the fade animations used for the transition into this activity.
        overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick up the dark
        // styles.
        if (CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }
        // Applied before inflation so the layout's strings resolve in the saved language.
        applyLanguage();
        setContentView(R.layout.activity_main);
        // Created before the fragments exist, so feed items can register listeners as soon as they
        // start.
        youtubeSlideListeners = new ArrayList<>();
        initAuthHelpers();
        // Views must be looked up before initClickListeners and showHideErrorLayout touch them.
        initViews();
        initClickListeners();
        initFragments();
        // Offline at start shows the error layout; its retry button is the way back.
        if (!InternetConnection.isNetworkAvailable(this)) {
            showHideErrorLayout(true);
        }
        checkForUpdates();
        checkIfRateUs();
        checkForDeepLinks();
        initFacebookSdk();
    }

    private void initFacebookSdk() {
        FacebookSdk.sdkInitialize(this);
        printFacebookHashKey(this);
    }

    /**
     * Takes a SHA digest of each signing certificate, Base64-encodes it and logs it under "AppLog"
     * with "=" appended; any exception is logged and swallowed, so this never stops startup.
     */
    public static void printFacebookHashKey(Context pContext) {
        try {
            PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
                Log.i("AppLog", "key:" + hashKey + "=");
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    private void applyLanguage() {
        // Locale.setDefault changes the process-wide default, while updateConfiguration changes
        // only this activity's resources.
        String languageCode = SettingsManager.getAppLang(this);
        Locale myLocale = new Locale(languageCode);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(myLocale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initAuthHelpers() {
        firebaseAuth = FirebaseAuth.getInstance();
        presenter = new AuthorizationPresenter(this);
        // Requesting the ID token with the web client id is what lets firebaseAuthWithGoogle build
        // a Firebase credential from the returned account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initViews() {
        navigation = findViewById(R.id.navigation);
        notFoundLayout = findViewById(R.id.not_found_layout);
        retryButton = findViewById(R.id.retryButton);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void initClickListeners() {
        // Selected before the listener is attached, so this first selection runs no fragment
        // transaction.
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Retry does nothing while still offline; once online it hides the error and rebuilds
        // every tab's view so they load again.
        retryButton.setOnClickListener(view -> {
            if (InternetConnection.isNetworkAvailable(MainActivity.this)) {
                showHideErrorLayout(false);
                reattachFragments();
            }
        });
    }

    private void checkForUpdates() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Installed version code as a long, compared against the numbers published by the
            // server.
            long verCode = PackageInfoCompat.getLongVersionCode(pInfo);
            // Retrofit delivers this callback on the main thread, so the update overlay can be
            // shown from it directly.
            ApiRequests.getUpdatesInfo(new Callback<ArrayList<VersionsPlatform>>() {
                @Override
                public void onResponse(Call<ArrayList<VersionsPlatform>> call, Response<ArrayList<VersionsPlatform>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        for (VersionsPlatform verPlatform : response.body()) {
                            // Only the first entry whose platform is "Android" is considered; the
                            // loop stops there.
                            if (verPlatform.getPlatform().equals("Android")) {
                                // The response can arrive after the activity has begun finishing,
                                // when no prompt should be shown.
                                if (!MainActivity.this.isFinishing()) {
                                    compareAppVersions(verPlatform, verCode);
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<VersionsPlatform>> call, Throwable t) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package; the exception is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Shows the update prompt when any listed version is newer than the installed one and the
     * latest version is flagged major. Example: installed 12, listed "10" and "13", major true: 10
     * fails, 13 > 12 shows the prompt and stops. With major false nothing is shown. Each version
     * number must be a decimal integer string, as Long.parseLong requires.
     */
    private void compareAppVersions(VersionsPlatform verPlatform, long verCode) {
        if (verPlatform.getLatest_version() != null) {
            for (VersionsItem item : verPlatform.getVersions()) {
                long availableVer = Long.parseLong(item.getVersion_number());
                if (availableVer > verCode && verPlatform.getLatest_version().isIs_major()) {
                    if (!isFinishing()) {
                        showUpdateLayout();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The overlay is part of the activity layout; it is only made visible here, and both buttons
     * hide it again.
     */
    private void showUpdateLayout() {
        ConstraintLayout updateLayout = findViewById(R.id.update_app_viewgroup);
        Button updateButton = findViewById(R.id.update_app_button);
        Button skipUpdateButton = findViewById(R.id.skip_update_button);
        updateLayout.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(view -> {
            final String appPackageName = getPackageName();
            try {
                // The store app's link scheme is tried first; when no activity handles it, the
                // store's web page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            updateLayout.setVisibility(View.GONE);
        });
        skipUpdateButton.setOnClickListener(view -> updateLayout.setVisibility(View.GONE));
    }

    private void initFragments() {
        // A recreated activity gets its five fragments back from the fragment manager, with the
        // shown one still shown, so they are taken over instead of being added again.
        if (fm.findFragmentByTag("homeFragment") != null) {
            homeFragment = fm.findFragmentByTag("homeFragment");
            searchFragment = fm.findFragmentByTag("searchFragment");
            categoriesFragment = fm.findFragmentByTag("categoriesFragment");
            bookmarksFragment = fm.findFragmentByTag("bookmarksFragment");
            profileFragment = fm.findFragmentByTag("profileFragment");
            // The one fragment left shown in the restored state becomes `active`, so the next tab
            // switch hides the right view.
            for (Fragment fragment : new Fragment[]{homeFragment, searchFragment, categoriesFragment, bookmarksFragment, profileFragment}) {
                if (!fragment.isHidden()) active = fragment;
            }
            return;
        }
        // Each tab is added hidden under a tag, which is what lets initFragments find them after
        // recreation; home is then shown on its own.
        fm.beginTransaction().add(R.id.main_container, homeFragment, "homeFragment").hide(homeFragment).commit();
        fm.beginTransaction().add(R.id.main_container, searchFragment, "searchFragment").hide(searchFragment).commit();
        fm.beginTransaction().add(R.id.main_container, categoriesFragment, "categoriesFragment").hide(categoriesFragment).commit();
        fm.beginTransaction().add(R.id.main_container, bookmarksFragment, "bookmarksFragment").hide(bookmarksFragment).commit();
        fm.beginTransaction().add(R.id.main_container, profileFragment, "profileFragment").hide(profileFragment).commit();
        fm.beginTransaction().show(homeFragment).commit();
        active = homeFragment;
    }

    private void checkIfRateUs() {
        // The stored launch date is read back and compared with now in whole days.
        SettingsManager.storeAppLaunchDate(this);
        long appLaunchDate = SettingsManager.getAppLaunchDate(this);
        int diffDays = TimeHandler.differenceInDays(System.currentTimeMillis(), appLaunchDate);
        Log.d(TAG, "checkIfRateUs: " + diffDays);
        Log.d(TAG, "checkIfRateUs: " + SettingsManager.getUserRateResponse(this));
        // Days 3 to 6 with no answer yet give the first prompt, with Later. Example: day 4 and ""
        // shows it; tapping Later stores "later". On day 8 the second prompt appears without Later
        // and "rate" is stored at once, so it never returns. Any "rate" or "cancel" answer ends
        // prompting, and an empty answer on day 7 or later shows nothing.
        if (diffDays >= 3 && diffDays < 7 && SettingsManager.getUserRateResponse(this).equals("")) {
            showRateUsDialog(true);
        }
        if (diffDays >= 7 && SettingsManager.getUserRateResponse(this).equals("later")) {
            showRateUsDialog(false);
            SettingsManager.storeUserRateResponse(this, "rate");
        }
    }

    private void showRateUsDialog(boolean showLaterButton) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_us);

        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(5);
        // Any rating change, whatever the number of stars, counts as "rate" and opens the store
        // page.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            SettingsManager.storeUserRateResponse(MainActivity.this, "rate");
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            dialog.dismiss();
        });

        TextView laterButton = dialog.findViewById(R.id.later_dialog);
        // Only the first prompt offers Later; on the second the button is removed.
        if (showLaterButton) {
            laterButton.setOnClickListener(view -> {
                SettingsManager.storeUserRateResponse(MainActivity.this, "later");
                dialog.dismiss();
            });
        } else {
            laterButton.setVisibility(View.GONE);
        }

        TextView cancelButton = dialog.findViewById(R.id.cancel_dialog);
        cancelButton.setOnClickListener(view -> {
            SettingsManager.storeUserRateResponse(MainActivity.this, "cancel");
            dialog.dismiss();
        });
        // Back or tapping outside counts as "later" on the first prompt and as "cancel" on the
        // second.
        dialog.setOnCancelListener(dialogInterface -> {
            if (showLaterButton) {
                SettingsManager.storeUserRateResponse(MainActivity.this, "later");
            } else {
                SettingsManager.storeUserRateResponse(MainActivity.this, "cancel");
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Link data on the intent wins: a fixed redirect prefix is stripped from it and the rest opens
     * in WebViewActivity. A link without that prefix is passed on unchanged. Without data, both
     * the "link" and "news_id" extras must be present.
     */
    private void checkForDeepLinks() {
        Uri data = this.getIntent().getData();
        String deepLinkLink = this.getIntent().getStringExtra("link");
        String deepLinkNewsId = this.getIntent().getStringExtra("news_id");
        if (data != null) {
            String link = data.toString().replace("https://news.example/link.php?redirect=", "");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("link", link);
            startActivity(intent);
        } else if (deepLinkLink != null && deepLinkNewsId != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("link", deepLinkLink);
            intent.putExtra("news_id", deepLinkNewsId);
            startActivity(intent);
        }
    }

    /**
     * Detaching and re-attaching each fragment destroys and rebuilds its view, so every tab
     * reloads its content for the current user or connection. Home is then shown, `active` reset
     * and the home item selected.
     */
    public void reattachFragments() {
        fm.beginTransaction().detach(homeFragment).attach(homeFragment).commit();
        fm.beginTransaction().detach(searchFragment).attach(searchFragment).commit();
        fm.beginTransaction().detach(categoriesFragment).attach(categoriesFragment).commit();
        fm.beginTransaction().detach(bookmarksFragment).attach(bookmarksFragment).commit();
        fm.beginTransaction().detach(profileFragment).attach(profileFragment).commit();
        fm.beginTransaction().hide(active).show(homeFragment).commit();
        active = homeFragment;
        navigation.setSelectedItemId(R.id.navigation_home);
    }

    public void reattachHomeFeed() {
        // The cached news is cleared first, so the home view rebuilt below does not get the old
        // cache.
        new HomeTabLocalRepo().clearNewsCache();
        fm.beginTransaction().detach(homeFragment).attach(homeFragment).commit();
        navigation.setSelectedItemId(R.id.navigation_home);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // The system service may be missing, in which case the keyboard is left as is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Bottom sheet that explains why login is needed and starts Google sign-in. Views are
     * null-checked because the sheet's findViewById may return null.
     */
    public void showLoginSheet(int type) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_login);
        dialog.setCancelable(true);
        TextView bottomLoginLabel = dialog.findViewById(R.id.bottom_login_label);
        if (bottomLoginLabel != null) {
            // The label is read from resources in the saved app language, not from the activity's
            // own resources.
            Resources resources = LangHelper.setLocale(this, SettingsManager.getAppLang(this));
            switch (type) {
                case SHEET_BOOKMARKS:
                    bottomLoginLabel.setText(resources.getString(R.string.need_to_login_bookmarks));
                    break;
                case SHEET_NOTIFICATIONS:
                    bottomLoginLabel.setText(resources.getString(R.string.need_to_login_notifications));
                    break;
            }
        }
        Button googleSignInButton = dialog.findViewById(R.id.button_google_signIn);
        if (googleSignInButton != null) {
            googleSignInButton.setOnClickListener(view -> {
                // The sheet is closed before the Google sign-in screen starts.
                dialog.dismiss();
                loginWithGoogle();
            });
        }
        dialog.show();
    }

    public void loginWithGoogle() {
        // Overlay on, navigation off until a callback of the sign-in chain restores them.
        progressBar.setVisibility(View.VISIBLE);
        navigation.setVisibility(View.GONE);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are only passed to super.
        if (requestCode == GOOGLE_SIGN) {
            onGoogleLoginResult(data);
        }
    }

    private void onGoogleLoginResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; the catch restores
            // the UI and shows a failure toast.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                firebaseAuthWithGoogle(account);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);
            CustomToastBuilder.showToast(this, R.string.sign_in_failed);
        }
    }

    public void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The ID token exists because it was requested in initAuthHelpers; no access token is
        // passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Bound to the activity, so this listener is dropped if the activity stops before the task
        // completes.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                if (firebaseAuth.getCurrentUser() != null) {
                    String firebaseUid = firebaseAuth.getCurrentUser().getUid();
                    String tokenDevice = UserManager.getTokenDevice(MainActivity.this);
                    // Sends the Firebase uid and this device's token to the backend; the answer
                    // comes back in onLoginFinished or onLoginFailure.
                    presenter.authorization(new Login(firebaseUid, tokenDevice));
                }
            } else {
                progressBar.setVisibility(View.GONE);
                navigation.setVisibility(View.VISIBLE);
                CustomToastBuilder.showToast(MainActivity.this, R.string.sign_in_failed);
            }
        });
    }

    /**
     * Each selection first stops any playing feed videos and hides the keyboard. Returning true
     * marks the item selected; an unknown id returns false and leaves the selection as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            onCurrentFeedItemHidden();
            hideKeyboard();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Inside this listener the selected id is still the previous item, so this
                    // tells a switch from another tab apart from tapping home again, which sends
                    // the feed back to its start.
                    if (navigation.getSelectedItemId() != R.id.navigation_home) {
                        fm.beginTransaction().hide(active).show(homeFragment).commit();
                        active = homeFragment;
                    } else {
                        if (backPressedListener != null) {
                            backPressedListener.goToStart();
                        }
                    }
                    return true;
                case R.id.navigation_search:
                    fm.beginTransaction().hide(active).show(searchFragment).commit();
                    active = searchFragment;
                    return true;
                case R.id.navigation_category:
                    fm.beginTransaction().hide(active).show(categoriesFragment).commit();
                    active = categoriesFragment;
                    return true;
                case R.id.navigation_bookmarks:
                    if (active != bookmarksFragment) {
                        // The bookmarks view is rebuilt each time the tab is opened from another
                        // one, so it shows the current bookmarks; tapping it again while shown
                        // does nothing.
                        fm.beginTransaction().detach(bookmarksFragment).attach(bookmarksFragment).hide(active).show(bookmarksFragment).commit();
                        active = bookmarksFragment;
                    }
                    return true;
                case R.id.navigation_settings:
                    fm.beginTransaction().hide(active).show(profileFragment).commit();
                    active = profileFragment;
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onLoginFinished(User user) {
        // Stores the server ids, then posts the locally chosen categories for this user; the next
        // step is onFavoriteCategoriesPosted.
        UserManager.storeUserId(this, user.getId());
        UserManager.storeDeviceId(this, user.getDevice_id());
        presenter.setFavoriteCategories(String.valueOf(user.getId()), SettingsManager.getCategories(this));
    }

    @Override
    public void onGuestFinished(GuestUser user) {
        progressBar.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        // The guest id is taken from the device id in the response, then every tab is rebuilt.
        UserManager.storeGuestId(this, user.getDevice_id());
        reattachFragments();
    }

    @Override
    public void onLoginFailure() {
        progressBar.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        CustomToastBuilder.showToast(this, R.string.sign_in_failed);
    }

    @Override
    public void onFavoriteCategoriesPosted() {
        // Categories are saved, so the source list is fetched next; the result arrives in
        // onSourcesFinished or onSourcesFailed.
        presenter.getSources();
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        // Signs out of Firebase, Facebook and the local user store, so a failed chain leaves no
        // partial login behind.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        CustomToastBuilder.showToast(this, R.string.sign_in_failed);
    }

    @Override
    public void onSourcesFinished(ArrayList<Source> allSources) {
        // A source is disabled when its language matches none of the user's news languages, or
        // when it has no language, or when it matches but is disabled by default. Example: user
        // language ids {1, 2}; a source in language 3 is disabled, one in 1 marked disabled by
        // default is disabled, one in 2 without that mark stays enabled.
        ArrayList<Source> disabledSources = new ArrayList<>();
        ArrayList<Language> userLanguages = SettingsManager.getNewsLangs(this);
        for (Source source : allSources) { // Collects initially disabled sources
            boolean languageHasMatch = false;
            for (Language language : userLanguages) {
                if (source.getLanguage() != null && language.getId() == source.getLanguage().getId()) {
                    languageHasMatch = true;
                }
            }
            if (!languageHasMatch) {
                disabledSources.add(source);
            } else if (source.isDisabledByDefault()) {
                disabledSources.add(source);
            }
        }
        // Saved locally before being sent, and the server's answer arrives in onSetSourcesResult.
        SettingsManager.storeDisabledSources(this, disabledSources);
        presenter.sendDisabledSourcesToServer(UserManager.getUserId(this), disabledSources);
    }

    @Override
    public void onSourcesFailed() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        CustomToastBuilder.showStringToast(this, getResources().getString(R.string.sign_in_failed));
    }

    @Override
    public void onSetSourcesResult(boolean wasSuccessful) {
        // Final step of the sign-in chain: the overlay closes and every tab is rebuilt for the
        // signed-in user.
        if (wasSuccessful) {
            progressBar.setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);
            reattachFragments();
        } else {
            // Same sign-out as the other failure steps, so a rejected source list also undoes the
            // login.
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();
            UserManager.logOut(this);
            progressBar.setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);
            CustomToastBuilder.showToast(this, R.string.sign_in_failed);
        }
    }

    @Override
    public void showHideErrorLayout(boolean show) {
        // The error layout and the retry button are always shown or hidden together.
        if (show) {
            notFoundLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void addYoutubeSlideListener(YoutubeSlideListener listener) {
        // Listeners accumulate until the next onCurrentFeedItemHidden call empties the list.
        youtubeSlideListeners.add(listener);
    }

    @Override
    public void onCurrentFeedItemHidden() {
        if (!youtubeSlideListeners.isEmpty()) {
            for (YoutubeSlideListener listener : youtubeSlideListeners) {
                // Each registered player is stopped, then the list is replaced by an empty one, so
                // feed items must register again.
                listener.stopYoutube();
            }
        }
        youtubeSlideListeners = new ArrayList<>();
    }

    /**
     * Only one listener is held; a new registration replaces the previous one.
     */
    public void addBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    public void removeBackPressedListener() {
        backPressedListener = null;
    }

    /**
     * With a listener, back first returns to the home tab, then sends the feed to its start, and
     * only at the start asks for a second press to exit.
     */
    @Override
    public void onBackPressed() {
        if (backPressedListener == null) {
            super.onBackPressed();
        } else {
            if (navigation.getSelectedItemId() != R.id.navigation_home) {
                navigation.setSelectedItemId(R.id.navigation_home);
            } else {
                if (!backPressedListener.isOnFirstTab()) {
                    backPressedListener.goToStart();
                } else {
                    exitWithDoubleClick();
                }
            }
        }
    }

    /**
     * The first press sets the flag and shows a toast; a second press within 2000 ms does the
     * default back action. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s
     * just show the toast again.
     */
    private void exitWithDoubleClick() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        CustomToastBuilder.showToast(this, R.string.click_twice_to_exit);
        // The Handler uses the calling thread's looper, here the main thread, to clear the flag
        // after the delay.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Theme and language are applied only in onCreate, so starting a fresh instance and finishing
     * this one picks up changed settings.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.getSupportFragmentManager().popBackStack();
        overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out);
        startActivity(intent);
        this.finish();
    }

    public void finishActivity() {
        // Pops the top back stack entry, then finishes without starting a new instance.
        this.getSupportFragmentManager().popBackStack();
        this.finish();
    }

}
