/*
 * Shows a web page inside a WebView that is built in code, after applying the saved night-mode
 * theme and app language. onCreate sets the theme and locale before inflating the layout, then
 * wires the back button and adds the WebView to a container. Creating the view in code lets
 * onDestroy detach it from that container and destroy it.
 */
package kg.avisa.allnews.views;

import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.SettingsManager;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private LinearLayout webViewContainer;
    private ImageButton backButton;
    private WebView aboutUsWebView;

    @Override
    protected void onStart() {
        //disable animation when switching from other activity
        overridePendingTransition(0,0);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView; otherwise the layout inflates with the
        // manifest theme and the dark colours are not applied.
        if (CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }
        // Runs before setContentView so that strings inflated by the layout resolve in the chosen
        // language.
        applyLanguage();
        setContentView(R.layout.activity_about_us);
        initViews();
        initWebView();
    }

    private void applyLanguage() {
        String appLang = SettingsManager.getAppLang(this);
        Locale locale = new Locale(appLang);
        // Locale.setDefault changes the default for the whole process, not just this screen;
        // updateConfiguration then makes this activity's resources use the new locale.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    private void initViews() {
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(view -> onBackPressed());
        webViewContainer = findViewById(R.id.web_view_container);
    }

    private void initWebView() {
        try {
            // If building the WebView with the activity context throws, the application context is
            // used instead.
            aboutUsWebView = new WebView(this);
        } catch (Exception e) {
            aboutUsWebView = new WebView(getApplicationContext());
        }
        aboutUsWebView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        webViewContainer.addView(aboutUsWebView);
        WebSettings settings = aboutUsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        aboutUsWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Calling super keeps WebViewClient's default handling, which cancels the load on
                // a certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });
        aboutUsWebView.loadUrl("https://news-portal.example/user_agreement/");
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, since it should not be destroyed
        // while still attached to a view.
        webViewContainer.removeView(aboutUsWebView);
        aboutUsWebView.destroy();
        super.onDestroy();
    }

}
