/*
 * Runs the sign-in screen: it applies the stored theme and language, plays a welcome animation and
 * starts a Google sign-in when the button is pressed. The chosen account's ID token is turned into
 * a Firebase credential, and the Firebase uid plus the device token go to AuthorizationPresenter.
 * The presenter's callbacks then run a fixed chain: store the returned ids, upload the locally
 * chosen categories, fetch sources, compute and upload the disabled sources, and close with
 * RESULT_OK. A failing step hides the progress overlay and shows a toast, and a failure after the
 * server login also signs the user out; back closes with RESULT_CANCELED.
 */
package kg.avisa.allnews.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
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
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.GuestUser;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Login;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.presenters.AuthorizationPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class AuthorizationActivity extends AppCompatActivity implements MVPContract.AuthorizationView {
    private AuthorizationPresenter presenter;
    private Button googleButton;
    public LinearLayout progressBar;
    private View bottomPadding;

    private static String TAG = "StartupActivity";

    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code tagged on the sign-in intent so onActivityResult can tell this result apart
     * from any other.
     */
    static final int GOOGLE_SIGN = 333;
    private LottieAnimationView animationView;

    @Override
    protected void onStart() {
        // Passing 0, 0 turns off the window transition animation when this screen appears.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and locale are set before setContentView because they only affect views inflated
        // afterwards; moved below it, the layout would keep the default theme and language.
        if (CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }
        applyLanguage();
        setContentView(R.layout.fragment_startup_login);
        firebaseAuth = FirebaseAuth.getInstance();
        presenter = new AuthorizationPresenter(this);
        initViews();
        setClickListeners();
        initGoogleAuth();
    }

    /**
     * Builds a Locale from the stored app language code, makes it the JVM default and writes it
     * into the resource configuration, so getString and inflated layouts use that language.
     */
    private void applyLanguage() {
        Locale locale = new Locale(SettingsManager.getAppLang(this));
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews() {
        googleButton = findViewById(R.id.button_google_signIn);
        progressBar = findViewById(R.id.progress_bar);
        bottomPadding = findViewById(R.id._bottom_padding);
        bottomPadding.setVisibility(View.VISIBLE);

        animationView = findViewById(R.id.bg_layout);
        // The code "ky" selects the alternate welcome animation asset; any other code falls back
        // to the default asset.
        if (SettingsManager.getAppLang(this).equals("ky"))
            animationView.setAnimation("welcome_anim_kyr.json");
        else
            animationView.setAnimation("welcome_anim.json");
        animationView.playAnimation();
    }

    private void setClickListeners() {
        googleButton.setOnClickListener(view -> {
            onGoogleAuthClick();
        });
    }

    private void initGoogleAuth() {
        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle needs to build the Firebase credential.
        GoogleSignInOptions gso = new
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void onGoogleAuthClick() {
        // The overlay stays visible across the whole asynchronous chain and is hidden only by a
        // failure path or just before a successful finish.
        progressBar.setVisibility(View.VISIBLE);
        googleSignIn();
    }

    public void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GOOGLE_SIGN results are handled and resultCode is not checked; a cancelled or
        // failed sign-in shows up as an ApiException when the task result is read.
        if (requestCode == GOOGLE_SIGN) onGoogleLoginResult(data);
    }

    private void onGoogleLoginResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                firebaseAuthWithGoogle(account);
            }
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            CustomToastBuilder.showToast(this, R.string.sign_in_failed);
        }
    }

    public void firebaseAuthWithGoogle(GoogleSignInAccount googleAccount) {
        // The second argument is the access token, which is not needed when an ID token is
        // supplied.
        AuthCredential credential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);
        // Passing this activity scopes the listener to the activity, so it is removed when the
        // activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                if (firebaseAuth.getCurrentUser() != null) {
                    String uid = firebaseAuth.getCurrentUser().getUid();
                    String token = UserManager.getTokenDevice(this);
                    // The presenter answers this request through onLoginFinished or
                    // onLoginFailure.
                    presenter.authorization(new Login(uid, token));
                }
            } else {
                progressBar.setVisibility(View.GONE);
                CustomToastBuilder.showToast(this, R.string.sign_in_failed);
            }
        });
    }

    @Override
    public void onLoginFinished(User user) {
        // Stores the ids the server returned, then uploads the locally stored favorite categories;
        // the chain continues at onFavoriteCategoriesPosted.
        UserManager.storeUserId(this, user.getId());
        UserManager.storeDeviceId(this, user.getDevice_id());
        presenter.setFavoriteCategories(String.valueOf(user.getId()), SettingsManager.getCategories(this));
    }

    @Override
    public void onGuestFinished(GuestUser user) {
        progressBar.setVisibility(View.GONE);
        UserManager.storeGuestId(this, user.getDevice_id());
        finishActivityWithResult(true);
    }

    @Override
    public void onLoginFailure() {
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showToast(this, R.string.sign_in_failed);
    }

    @Override
    public void onFavoriteCategoriesPosted() {
        presenter.getSources();
    }

    @Override
    public void onFavoriteCategoriesFailure() {
        // Every failure after the server login undoes all sign-ins, Firebase, the Facebook login
        // manager and the locally stored user, so the app is not left half signed in.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showToast(this, R.string.sign_in_failed);
    }

    @Override
    public void onSourcesFinished(ArrayList<Source> sourcesFromServer) {
        // A source is disabled if its language is not among the chosen news languages, or if it is
        // disabled by default. Example: with languages 1 and 2 chosen, a source in language 3 is
        // disabled, a language 1 source marked disabled by default is disabled, and a plain
        // language 1 source stays enabled; a source with no language never matches and is
        // disabled.
        ArrayList<Source> disabledSources = new ArrayList<>();
        ArrayList<Language> selectedLangs = SettingsManager.getNewsLangs(this);
        for (Source source : sourcesFromServer) {
            boolean isNotContainedLanguage = true;

            for (Language lang : selectedLangs) {
                if (source.getLanguage() != null)
                    if (lang.getId() == source.getLanguage().getId())
                        isNotContainedLanguage = false;
            }
            if (isNotContainedLanguage) disabledSources.add(source);
            else if (source.isDisabledByDefault()) disabledSources.add(source);
        }
        SettingsManager.storeDisabledSources(this, disabledSources);
        // The same list is kept locally and sent under the user id stored in onLoginFinished; the
        // server's answer arrives in onSetSourcesResult.
        presenter.sendDisabledSourcesToServer(UserManager.getUserId(this), disabledSources);
    }

    @Override
    public void onSourcesFailed() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        UserManager.logOut(this);
        progressBar.setVisibility(View.GONE);
        CustomToastBuilder.showToast(this, R.string.sign_in_failed);
    }

    @Override
    public void onSetSourcesResult(boolean status) {
        if (status) {
            progressBar.setVisibility(View.GONE);
            finishActivityWithResult(true);
        } else {
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();
            UserManager.logOut(this);
            progressBar.setVisibility(View.GONE);
            CustomToastBuilder.showToast(this, R.string.sign_in_failed);
        }
    }

    @Override
    public void onBackPressed() {
        finishActivityWithResult(false);
    }

    /**
     * The caller reads RESULT_OK as a completed login or guest registration and RESULT_CANCELED as
     * the user backing out.
     */
    private void finishActivityWithResult(boolean statusOK) {
        if (statusOK) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }
}
