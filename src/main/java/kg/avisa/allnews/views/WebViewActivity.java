/*
 * Opens a news link passed in the "title" and "link" extras, either in an embedded YouTube player
 * or in a WebView created in code. onCreate first applies the stored app language, then chooses
 * player mode when the link contains "youtube.com" and getYtId finds an id. The dark theme is set
 * before setContentView for the player or when night mode is on. After the content opens, a
 * "news_id" extra triggers a request to count the view. In player mode, orientation changes toggle
 * fullscreen and the toolbar; the share button sends the title and a redirect link.
 */
package kg.avisa.allnews.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.NewsIncrementPost;
import kg.avisa.allnews.models.NewsViewsResponse;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    private LinearLayout webViewContainer;
    ProgressBar loadingProgressBar;
    private WebView webView;
    private ImageButton backButton;
    private ImageButton backButtonPlayer;
    private ImageButton shareButton;
    private TextView titleTextView;
    private Toolbar toolbar;
    private String title;
    private String link;

    // check for youtube video, if isYoutubePlayer = true,
    // Youtube id get from link and played with Youtube API
    private boolean isYoutubePlayer = false;

    @Override
    protected void onStart() {
        // Passing 0 for both animations removes the transition animation when the activity
        // appears.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that strings in the inflated layout come
        // out in the stored language.
        applyLanguage();
        Bundle extras = getIntent().getExtras();
        if(extras == null || extras.getString("link") == null) {
            finish();
        } else {
            title = extras.getString("title");
            link = extras.getString("link");
            if(title == null) {
                title = "";
            }

            // getYtId returns the sentinel "error" when nothing matches, so a youtube.com page
            // with no video id is opened in the WebView instead.
            if(link.contains("youtube.com")) {
                String ytId = getYtId(link);
                if(!ytId.equals("error")) {
                    isYoutubePlayer = true;
                }
            }
        }
        // setTheme only affects views inflated after it, so it must come before setContentView.
        if(isYoutubePlayer || CustomApplication.getInstance().isNightModeEnabled()) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_webview);
        initViews();
        buttonActions();
        titleTextView.setText(title);
        if(isYoutubePlayer) {
            String ytId = getYtId(link);
            openYoutubeVideo(ytId);
        } else {
            openWebView(link);
        }

        // Runs for both the player and the WebView path; extras may be null here, and
        // checkForNewsId handles that.
        checkForNewsId(extras);
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated;
     * only player mode reacts to it.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isYoutubePlayer) {
            // Landscape hides the toolbar and goes fullscreen, and portrait undoes both; any other
            // orientation value leaves the window as it is.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toolbar.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkForNewsId(Bundle extras) {
        if (extras != null) {
            String newsId = extras.getString("news_id");
            if(newsId != null) {
                // A view is counted under the device id, or under the guest id when there is no
                // device id.
                String deviceId = UserManager.getDeviceId(this);
                if(deviceId == null) {
                    deviceId = UserManager.getGuestId(this);
                }
                NewsIncrementPost newsIncrementPost = new NewsIncrementPost(newsId, deviceId);
                // The request does not block the screen; a failure is ignored, and a successful
                // response is only logged with the new count.
                ApiRequests.postIncrementViews(newsIncrementPost, new Callback<NewsViewsResponse>() {
                    @Override
                    public void onResponse(Call<NewsViewsResponse> call, Response<NewsViewsResponse> response) {
                        if(response.isSuccessful() && response.body() != null) {
                            Log.d(TAG, "onResponse: post views count incremented + " + response.body().getViews());
                        }
                    }

                    @Override
                    public void onFailure(Call<NewsViewsResponse> call, Throwable t) {
                    }
                });
            }
        }
    }


    private void applyLanguage() {
        // Sets the process-wide default locale and this activity's resource configuration to the
        // stored language code, so strings read afterward use that language.
        final Locale locale = new Locale(SettingsManager.getAppLang(this));
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void initViews() {
        webViewContainer = findViewById(R.id.web_view_container);
        loadingProgressBar = findViewById(R.id.web_view_progress_bar);
        backButton = findViewById(R.id.button_back);
        backButtonPlayer = findViewById(R.id.button_back_player);
        shareButton = findViewById(R.id.button_share);
        titleTextView = findViewById(R.id.web_view_title);
        toolbar = findViewById(R.id.toolbar);
    }

    private void buttonActions() {
        backButton.setOnClickListener(v -> finish());
        backButtonPlayer.setOnClickListener(v -> finish());
        shareButton.setOnClickListener(v -> {
            if(title != null && link != null) {
                shareInfo(title, link);
            }
        });
    }

    private void openYoutubeVideo(String ytId) {
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player);
        youTubePlayerView.setVisibility(View.VISIBLE);
        // Registering the player as a lifecycle observer lets it follow this activity's lifecycle;
        // the video loads from second 0 once the player is ready.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> {
            youTubePlayer.loadVideo(ytId, 0);
        });
        FloatingActionButton fullscreenButton = findViewById(R.id.fullscreen_button);
        fullscreenButton.setVisibility(View.VISIBLE);
        // Requests the opposite of the current orientation and keeps it fixed there; the resulting
        // change reaches onConfigurationChanged, which applies or clears fullscreen.
        fullscreenButton.setOnClickListener(v -> {
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openWebView(String link) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Creating the WebView with the activity context is tried first; if that throws, the
        // application context is used instead.
        try {
            webView = new WebView(WebViewActivity.this);
        } catch(Exception e) {
            webView = new WebView(getApplicationContext());
        }
        // The WebView is created in code and added to the container with MATCH_PARENT in both
        // directions, so it fills the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webViewContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, and pinch zoom is enabled while the on-screen zoom buttons stay
        // hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
               // This bitmap is what the WebView shows for a video before it starts playing.
               return BitmapFactory.decodeResource(getResources(), R.drawable.languages_image);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    handler.proceed();
                });
                builder.setNegativeButton(R.string.no, (dialog, which) -> {
                    handler.cancel();
                    WebViewActivity.this.finish();
                });
                AlertDialog dialog = builder.create();
                if (!WebViewActivity.this.isFinishing()) {
                    dialog.show();
                }
            }

            // We know that the page started, show a progress bar now
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown again on each page start, so it also appears when a
                // link inside the page is followed, and it is hidden when that page finishes.
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            // We know the page has finished so hide the progress bar
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(link);
        Log.d(TAG, "openWebView: " + link);
    }

    private void shareInfo(String title, String link) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the title, a blank line, the download prompt and then the fixed
        // redirect prefix with the link appended directly; for title "A" and link "L" the text
        // ends with that prefix followed by "L".
        String body = title +"\n \n";
        body += getResources().getString(R.string.download_app_now) + "\n";
        body += "https://portal.example/link.php?redirect=";
        body += link;
        intent.putExtra(Intent.EXTRA_TEXT,body);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_news)));
    }

    private String getYtId(String url) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find()) {
            Log.d(TAG, "getYtId: " + matcher.group());
            return matcher.group();
        } else {
            return "error";
        }
    }
}
