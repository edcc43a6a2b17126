/*
 * Drives the app's Firebase messaging service directly under Robolectric and checks what the user
 * and the test server see afterwards. Each test builds a fresh service and feeds it either a raw
 * message bundle or a new token. It then idles the main looper until the expected notification,
 * view count or stored device token appears. The first test follows a tap all the way through: the
 * notification's content intent opens MainActivity, which starts WebViewActivity, which gets a
 * view counted on the server. The token test shows that the token is stored locally at once but
 * reaches the server only through a later Google sign-in from the bookmarks tab.
 */
package kg.avisa.allnews;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.services.MyFirebaseMessagingService;
import kg.avisa.allnews.views.MainActivity;
import kg.avisa.allnews.views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a notification message shown and tapped (J32), a new FCM token sent at the next login (J33). */
public class PushTest extends AppTestSupport {

    /**
     * The helpers and assertions reach UserManager and the system services through this
     * application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private MyFirebaseMessagingService service() {
        // Each call creates a new service instance that is never bound, so no call sees state left
        // by an earlier one.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The app's process is in the background: no activity of it is visible. */
    private void inBackground() {
        // The process entry carries the app's own package name, so a lookup of running processes
        // finds this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // CACHED importance means that none of the app's activities is visible, which is what the
        // helper's javadoc promises.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow's process list is replaced by this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void notificationInBackgroundOpensNewsAndCountsView() {
        UserManager.storeGuestId(app, "guest-1");
        inBackground();

        // The bundle follows the FCM wire format: "gcm.n.e" set to "1" marks a notification
        // message, the gcm.notification keys carry the title and body, and "link" and "news_id"
        // are plain data keys.
        Bundle wire = new Bundle();
        wire.putString("google.message_id", "0:1714550000000000%abc");
        wire.putString("from", "1234567890");
        wire.putString("gcm.n.e", "1");
        wire.putString("gcm.notification.title", "Жаңы кабар");
        wire.putString("gcm.notification.body", "Кыскача");
        wire.putString("link", "https://news.example/news/114");
        wire.putString("news_id", "114");
        service().onMessageReceived(new RemoteMessage(wire));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after this call returns, so the test idles until exactly
        // one exists instead of asserting at once.
        idleUntil("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The test checks the channel id and also that the channel exists, because on API 26 and
        // later a notification on a channel that was never created is not shown.
        assertEquals("AVISA_NOTIFICATION", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("AVISA_NOTIFICATION"));
        assertEquals("Жаңы кабар", notification.extras.getString(Notification.EXTRA_TITLE));

        // The intent saved in the PendingIntent is what a tap delivers; its news_id has to be the
        // message's data value, passed through unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("114", tap.getStringExtra("news_id"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/news/114", open.getStringExtra("link"));
        // The count is read before WebViewActivity is built, so the wait below needs exactly one
        // more view: 3 before means waiting for 4.
        int views = server.views(114);
        Robolectric.buildActivity(WebViewActivity.class, open).setup();
        idleUntil("the view counted", () -> server.views(114) == views + 1);
    }

    @Test
    public void notificationWhoseImageCannotLoadIsStillShown() {
        inBackground();

        Bundle wire = new Bundle();
        wire.putString("gcm.n.e", "1");
        wire.putString("gcm.notification.title", "Сүрөттүү кабар");
        // The image value is a relative path; the only requirement is that the notification is
        // still posted.
        wire.putString("image", "media/news/114.jpg");
        service().onMessageReceived(new RemoteMessage(wire));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("the notification", () -> shadowOf(manager).size() == 1);
    }

    @Test
    public void newTokenGoesOutAtNextLogin() {
        UserManager.storeGuestId(app, "guest-1");
        service().onNewToken("fcm-token-33");
        // onNewToken stores the token locally, and this assertion reads it back before any login
        // has happened.
        assertEquals("fcm-token-33", UserManager.getTokenDevice(app));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.navigation_bookmarks).performClick();
        // Idling commits the tab's fragment transaction, so the bookmarks fragment's view exists
        // when the lookup below runs.
        shadowOf(getMainLooper()).idle();
        View signIn = main.getSupportFragmentManager().findFragmentByTag("bookmarksFragment").getView()
                .findViewById(R.id.button_google_signIn);
        assertTrue(signIn.isShown());
        signIn.performClick();
        deliverGoogleAccount(main, "google-id-token-33");
        // Login counts as done once a user id is stored; that id is the server's numeric id, which
        // is why it goes through parseInt.
        idleUntil("the login", () -> UserManager.getUserId(app) != null);
        assertEquals("fcm-token-33", server.deviceToken(Integer.parseInt(UserManager.getUserId(app))));
    }
}
