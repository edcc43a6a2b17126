/*
 * Runs the onboarding flow: a three-page pager (language, categories, login fragments) is moved
 * only by the next/back buttons through switchProgress, which resumes the page listener at the
 * target index, pauses the rest and restyles the buttons. On first start with a stored user or
 * guest id, it forwards straight to MainActivity with the deep link and the link/news_id extras.
 * Leaving the last page registers a guest, and Google sign-in goes through Firebase to
 * presenter.authorization. Presenter callbacks then chain: login, post favorite categories, fetch
 * sources, compute and upload disabled sources, and finally open MainActivity, with a toast and
 * sign-out on most failures.
 */
package kg.avisa.allnews.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.SimpleViewPagerAdapter;
import kg.avisa.allnews.customViews.NonSwipeableViewPager;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.GuestUserPost;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.presenters.StartupActivityPresenter;

import me.relex.circleindicator.CircleIndicator;

public class StartupActivity extends AppCompatActivity implements MVPContract.StartupView {

    /**
     * Values of the "auth_activity_scenario" extra; a missing extra defaults to
     * SCENARIO_FIRST_START.
     */
    public static final int SCENARIO_LOGOUT = 4;
    public static final int SCENARIO_FIRST_START = 5;
    private static final int SCROLL_DURATION = 750;
    /**
     * Request code passed to startActivityForResult in googleSignIn and matched in
     * onActivityResult.
     */
    static final int GOOGLE_SIGN = 333;

    private static String TAG = StartupActivity.class.getSimpleName();

    /**
     * Overlay shown while guest registration, Google sign-in or the presenter chain is running;
     * its empty click listener keeps the views beneath it from reacting.
     */
    public LinearLayout progressBar;
    private NonSwipeableViewPager viewPager;
    private SimpleViewPagerAdapter viewPagerAdapter;
    /**
     * Filled in pager order, so index i is the listener for page i; switchProgress relies on this
     * to resume the right page.
     */
    private ArrayList<SimpleViewPagerAdapter.ViewPagerListener> viewPagerListeners;
    private Button nextButton, backButton;
    /**
     * Read from the "auth_activity_scenario" extra; only SCENARIO_FIRST_START is tested, for the
     * auto-forward at creation and for closing on back from the first page.
     */
    private int behaviorScenario;
    private Resources resources;
    /**
     * Kept from the launching intent and forwarded to MainActivity only on the auto-forward path
     * in onCreate.
     */
    private Uri deepLinkUri;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Sent as the device identifier in GuestUserPost when a guest is registered.
     */
    private String androidDeviceId;
    private StartupActivityPresenter presenter;

    @Override
    protected void onStart() {
        // Passing 0, 0 turns off the window transition animation.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView inflates the layout.
        if (CustomApplication.getInstance().isNightModeEnabled())
            setTheme(R.style.DarkTheme);

        // Applied before the layout is inflated, so its strings come out in the stored app
        // language.
        applyLanguage();

        behaviorScenario = getIntent().getIntExtra("auth_activity_scenario", SCENARIO_FIRST_START);

        Uri data = getIntent().getData();
        if(data != null)
            deepLinkUri = data;

        if (this.behaviorScenario == SCENARIO_FIRST_START) {
            // An existing user or guest skips onboarding; the deep link is passed along as intent
            // data.
            if (UserManager.getUserId(StartupActivity.this) != null || UserManager.getGuestId(StartupActivity.this) != null) {
                Intent authIntent = new Intent(StartupActivity.this, MainActivity.class);
                authIntent.setData(deepLinkUri);

                String linkPath = getIntent().getStringExtra("link");
                String newsId = getIntent().getStringExtra("news_id");

                // The link and news_id extras are forwarded only as a pair; if either is missing,
                // neither is sent.
                if(linkPath != null && newsId != null) {
                    authIntent.putExtra("link", linkPath);
                    authIntent.putExtra("news_id", newsId);
                }
                startActivity(authIntent);
                finish();
            }
        }
        setContentView(R.layout.activity_startup);

        presenter = new StartupActivityPresenter(this);

        androidDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        firebaseAuth = FirebaseAuth.getInstance();

        resources = getResources();

        // Must exist before initViews, which adds the three fragments to it.
        viewPagerListeners = new ArrayList<>();
        initViews();
        initGoogleAuth();
        setListeners();
    }

    private void applyLanguage() {
        String languageCode = SettingsManager.getAppLang(StartupActivity.this);
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = this.getResources().getConfiguration();
        configuration.setLocale(locale);
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());
    }

    private void initViews() {
        StartupLanguageFragment languageFragment = StartupLanguageFragment.newInstance();
        StartupCategoriesFragment categoriesFragment = StartupCategoriesFragment.newInstance();
        StartupLoginFragment loginFragment = StartupLoginFragment.newInstance();
        viewPagerListeners.add(languageFragment);
        viewPagerListeners.add(categoriesFragment);
        viewPagerListeners.add(loginFragment);

        viewPager = findViewById(R.id.startup_viewpager);
        viewPagerAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), this);
        // Fragments are added in the same order as viewPagerListeners; changing one order without
        // the other breaks switchProgress.
        viewPagerAdapter.addFragment(languageFragment, "");
        viewPagerAdapter.addFragment(categoriesFragment, "");
        viewPagerAdapter.addFragment(loginFragment, "");
        viewPager.setAdapter(viewPagerAdapter);
        customizeViewPager();
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        backButton = findViewById(R.id.startup_back_button);
        // The first page has no previous page, so back starts hidden.
        backButton.setVisibility(View.GONE);
        nextButton = findViewById(R.id.startup_next_button);

        progressBar = findViewById(R.id.progress_bar);
    }

    private void customizeViewPager() {
        // Stops the pager from saving and restoring its state along with its parent's hierarchy.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setPagingEnabled(false);
    }

    private void initGoogleAuth() {
        // The ID token is requested because firebaseAuthWithGoogle builds its Firebase credential
        // from acct.getIdToken().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void setListeners() {
        // Initial next behavior; setCanGoNext later replaces this listener with one that has the
        // same logic. With three pages, pages 0 and 1 advance and page 2 goes to
        // checkIfAlreadyGuest.
        nextButton.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() != viewPagerAdapter.getCount() - 1) {
                switchProgress(viewPager.getCurrentItem() + 1);
            } else {
                checkIfAlreadyGuest();
            }
        });

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        // Swallows clicks so views beneath the progress overlay stay inactive
        progressBar.setOnClickListener(v -> { });
    }

    /**
     * A stored guest id goes straight to MainActivity; otherwise the overlay is shown and
     * registration continues in onGuestFinished.
     */
    private void checkIfAlreadyGuest() {
        if (UserManager.getGuestId(StartupActivity.this) != null) {
            // Index 3 is not a pager page; switchProgress treats it as opening MainActivity.
            switchProgress(3);
        } else {
            GuestUserPost guest = new GuestUserPost(androidDeviceId);
            progressBar.setVisibility(View.VISIBLE);
            presenter.guestLogin(guest);
        }
    }

    public void googleSignIn() {
        // The chosen account comes back through onActivityResult under GOOGLE_SIGN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN) {
            onGoogleLoginResult(data);
        }
    }

    private void onGoogleLoginResult(Intent data) {
        Task<GoogleSignInAccount> taskForAccount = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // getResult(ApiException.class) throws when sign-in failed or was cancelled, which
            // leads to the catch block that hides the overlay.
            GoogleSignInAccount account = taskForAccount.getResult(ApiException.class);

            if (account != null) {
                firebaseAuthWithGoogle(account);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
        }
    }

    public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Exchanges the Google ID token for a Firebase credential. On success, the Firebase uid
        // and the stored device token are sent as a Login, answered by onLoginFinished or
        // onLoginFailure.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        if (firebaseAuth.getCurrentUser() != null) {
                            String userId = firebaseAuth.getCurrentUser().getUid();
                            String tokenDevice = UserManager.getTokenDevice(StartupActivity.this);

                            presenter.authorization(new Login(userId, tokenDevice));
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
                    }
                });
    }

    @Override
    public void onLoginFinished(User user) {
        // Stores the server ids, then posts the categories the categories page saved through
        // SettingsManager; the chain continues in onFavoriteCategoriesPosted.
        UserManager.storeUserId(this, user.getId());
        UserManager.storeDeviceId(this, user.getDevice_id());
        presenter.setFavoriteCategories(String.valueOf(user.getId()), SettingsManager.getCategories(this));
    }

    @Override
    public void onFavoriteCategoriesPosted() {
        presenter.getSources();
    }

    @Override
    public void onGuestFinished(GuestUser user) {
        // The guest id stored is the device_id the server returned; from here the guest follows
        // the same sources step as a signed-in user.
        UserManager.storeGuestId(this, user.getDevice_id());
        presenter.getSources();
    }

    @Override
    public void onLoginFailure() {
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        // Fails after login succeeded, so it clears the Firebase, Facebook and local sessions to
        // avoid keeping a half-finished login.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
    }

    /**
     * Builds the disabled-source list from the chosen news languages. Example with chosen language
     * ids {1}: a source in language 1 stays enabled; a language-1 source that is disabled by
     * default is disabled; sources in language 2 or with no language are disabled. The list is
     * stored locally and sent to the server, with the answer arriving in onSetSourcesResult.
     */
    @Override
    public void onSourcesFinished(@NonNull ArrayList<Source> sources) {
        ArrayList<Source> disabledSources = new ArrayList<>();
        boolean doDisable;
        ArrayList<Language> checkLangs = SettingsManager.getNewsLangs(StartupActivity.this);
        for (Source source : sources) {
            // Reset for each source: a source is disabled unless some chosen language matches its
            // language id.
            doDisable = true;
            for (Language language : checkLangs) {
                if (source.getLanguage() != null) {
                    if (language.getId() == source.getLanguage().getId())
                        doDisable = false;
                }
            }

            if (!doDisable) {
                if (source.isDisabledByDefault()) {
                    disabledSources.add(source);
                }
            } else {
                disabledSources.add(source);
            }
        }

        SettingsManager.storeDisabledSources(StartupActivity.this, disabledSources);
        presenter.sendDisabledSourcesToServer(UserManager.getUserId(StartupActivity.this), disabledSources);
    }

    @Override
    public void onSourcesFailed() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
    }

    @Override
    public void onSetSourcesResult(boolean isSuccessful) {
        if (isSuccessful) {
            progressBar.setVisibility(View.GONE);
            // The last step succeeded, so onboarding ends and MainActivity opens.
            switchProgress(3);
        } else {
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();
            UserManager.logOut(this);
            progressBar.setVisibility(View.GONE);
            CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.sign_in_failed));
        }
    }

    /**
     * Replaces the resources used for later strings with ones for the stored app language, then
     * relabels both buttons.
     */
    public void notifyLocaleChanged() {
        resources = LangHelper.setLocale(StartupActivity.this, SettingsManager.getAppLang(StartupActivity.this));
        nextButton.setText(resources.getString(R.string.next_page));
        backButton.setText(resources.getString(R.string.previous_page));
    }

    /**
     * Swaps the next button's listener instead of disabling the button. When false, the button
     * stays clickable and explains the requirement in a toast. When true, it advances, or on the
     * last page reuses a stored guest id or registers a new guest.
     */
    public void setCanGoNext(boolean canBeProceeded) {
        if (canBeProceeded) {
            nextButton.setTextColor(getResources().getColor(R.color.colorAccent));
            nextButton.setEnabled(true);

            nextButton.setOnClickListener(v -> {
                if (viewPager.getCurrentItem() != viewPagerAdapter.getCount() - 1) {
                    switchProgress(viewPager.getCurrentItem() + 1);
                } else {
                    if (UserManager.getGuestId(StartupActivity.this) != null) {
                        switchProgress(3);
                    } else {
                        GuestUserPost guest = new GuestUserPost(androidDeviceId);
                        progressBar.setVisibility(View.VISIBLE);
                        presenter.guestLogin(guest);
                    }
                }
            });
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.color_item_disabled));

            nextButton.setOnClickListener(v -> {
                CustomToastBuilder.showStringToast(StartupActivity.this, resources.getString(R.string.choose_three_categories));
            });
        }
    }

    /**
     * Pages 0 to 2 are pager pages and 3 opens MainActivity. Example: switchProgress(1) resumes
     * the categories fragment, pauses the other two, shows back and locks next until enough
     * categories are chosen; switchProgress(3) pauses all three pages.
     */
    private void switchProgress(int page) {
        for (int i = 0; i < viewPagerListeners.size(); i++) {
            if (i == page)
                viewPagerListeners.get(i).onFragmentResume();
            else
                viewPagerListeners.get(i).onFragmentPause();
        }

        switch (page) {
            case 0:
                backButton.setVisibility(View.GONE);
                setCanGoNext(true);
                viewPager.setCurrentItem(page);
                break;
            case 1:
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(resources.getString(R.string.next_page));
                // Next stays locked until StartupCategoriesFragment calls setCanGoNext(true) with
                // at least three categories chosen.
                setCanGoNext(false);
                viewPager.setCurrentItem(page);
                break;
            case 2:
                // Only the color and label change here; the click listener installed by the last
                // setCanGoNext call stays in place.
                nextButton.setTextColor(getResources().getColor(R.color.color_item_disabled));
                nextButton.setText(resources.getString(R.string.text_skip));
                viewPager.setCurrentItem(page);

                break;
            case 3:
                // This path carries no deep link or extras, unlike the auto-forward in onCreate.
                Intent mainActivityIntent = new Intent(StartupActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the overlay first so nothing else can be clicked while the Google account picker is
     * open.
     */
    void onLoginAction() {
        progressBar.setVisibility(View.VISIBLE);
        googleSignIn();
    }

    @Override
    public void onBackPressed() {
        // On the first page, back closes only in the first-start scenario, with RESULT_CANCELED;
        // other scenarios ignore it. On later pages, back goes one page back through
        // switchProgress.
        if (viewPager.getCurrentItem() == 0) {
            switch (behaviorScenario) {
                case SCENARIO_FIRST_START:
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                    break;
            }
        } else {
            int currentItem = viewPager.getCurrentItem();
            switchProgress(currentItem - 1);
        }
    }


    @Override
    protected void onDestroy() {
        // No stored user id means the login chain did not finish, so any Firebase or Facebook
        // session it opened is closed.
        if(UserManager.getUserId(this) == null) {
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();
        }
        super.onDestroy();
    }
}
