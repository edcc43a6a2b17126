package kg.avisa.allnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.models.User;
import kg.avisa.allnews.services.ApiRequests;
import newsbackend.NewsBackend;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the job tests: the stand-in backend is started once per JVM and api.url points
 * the app at it before ApiRequests is first used; each test starts from fresh server data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static NewsBackend server;

    @Before
    public void startBackend() throws Exception {
        synchronized (AppTestSupport.class) {
            if (server == null) {
                server = NewsBackend.start(0);
                System.setProperty("api.url", server.baseUrl());
            }
        }
        server.reset();
        server.setAvailable(true);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * What onboarding stores for a Kyrgyz reader: news language 1, its categories 1-3 as favourites
     * and the sources then disabled (the other language's and the disabled-by-default ones).
     */
    public static void presetOnboarding() {
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        SettingsManager.storeNewsLangs(app, new ArrayList<>(Collections.singletonList(new Language(1, "Кыргызча", true))));
        SettingsManager.storeCategories(app, gson.fromJson("[{id:1,title:'Политика',kg_title:'Саясат',is_favorite:true,priority:2},"
                + "{id:2,title:'Экономика',kg_title:'Экономика',is_favorite:true,priority:1},"
                + "{id:3,title:'Спорт',kg_title:'Спорт',is_favorite:true,priority:3}]",
                new TypeToken<ArrayList<CategoryListItem>>() {}.getType()));
        SettingsManager.storeDisabledSources(app, gson.fromJson("[{id:4},{id:5},{id:6},{id:7},{id:8},{id:9},{id:10}]",
                new TypeToken<ArrayList<Source>>() {}.getType()));
    }

    /** Logs a user in on the server (E15) and stores its ids as the app's login does; returns the id. */
    public static int logInOnServer(String userToken) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v1/users/login/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"user_token\": \"" + userToken + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        User user;
        try (InputStreamReader in = new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8)) {
            user = new Gson().fromJson(in, User.class);
        }
        UserManager.storeUserId(RuntimeEnvironment.getApplication(), user.getId());
        UserManager.storeDeviceId(RuntimeEnvironment.getApplication(), user.getDevice_id());
        return user.getId();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no request of the app is in flight and its answers are handled. */
    public static void settle() throws Exception {
        Field field = ApiRequests.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) ((Retrofit) field.get(null)).callFactory();
        idleUntil("the app's requests", () -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0
                && shadowOf(getMainLooper()).isIdle());
        shadowOf(getMainLooper()).idle();
    }

    /** Room refuses the main thread, which is the test's thread here. */
    public static <T> T onBackground(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** The texts of the TextViews on screen under root, depth first. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** The text of the app's last custom toast, or null. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        return ((TextView) toast.getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /** Delivers the result Google's account picker would give for the last started sign-in. */
    public static void deliverGoogleAccount(Activity activity, String idToken) {
        Intent data = idToken == null ? null : new Intent().putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, idToken);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, idToken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }
}
