/*
 * Receives Firebase Cloud Messaging pushes, turns those with a notification payload into system
 * notifications that open `MainActivity`, and stores refreshed tokens through `UserManager`.
 * `onMessageReceived` passes each message to `showNotification`. That method sets up the channel
 * on Android O and later, builds the tap intent with optional `link` and `news_id` extras, and
 * fills in a builder. It posts the notification only when the app is not judged to be in the
 * foreground, first loading a picture with Glide if the data includes `image`.
 */
package kg.avisa.allnews.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.views.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = "NotifyService";


    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        this.showNotification(remoteMessage);
    }


    /**
     * Messages that carry only data, with no notification payload, return early and show nothing.
     */
    private void showNotification(final RemoteMessage remoteMessage) {


        // get the title and the body from the message
        if (remoteMessage.getNotification() == null)
            return;

        Log.d(TAG, "showNotification: " + remoteMessage.getData().toString());

        String title = remoteMessage.getNotification().getTitle();
        String text = remoteMessage.getNotification().getBody();


        //get notification manager for notifying
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // creates an intent, that will be fired when the user clicks the notification
        final Intent intent = new Intent(this, MainActivity.class);
        // `FLAG_ACTIVITY_CLEAR_TOP` makes the tap return to an existing `MainActivity` instance,
        // removing the activities above it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String link = remoteMessage.getData().get("link");
        String newsId = remoteMessage.getData().get("news_id");

        // The extras are added only when both keys are present; e.g. a `link` without a `news_id`
        // adds neither.
        if (link != null && newsId != null) {
            intent.putExtra("link", link);
            intent.putExtra("news_id", newsId);
        }


        // Notification channels exist only from Android O. Creating one with an id that already
        // exists does not add a duplicate, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // The channel id must equal the one given to the builder below, or the notification
            // would not be linked to this channel on Android O and later.
            NotificationChannel channel = new NotificationChannel("AVISA_NOTIFICATION", "Notification", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("All News Channel");

            channel.setLightColor(Color.BLUE);

            channel.enableLights(true);

            channel.setSound(defaultSoundUri, audioAttributes);

            channel.setVibrationPattern(new long[]{0, 1000});

            channel.enableLights(true);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // tied the intent to a Pending Intent
        PendingIntent resultIntent = PendingIntent.getActivity(this, 341, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // prepare the notification object with its parameters
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "AVISA_NOTIFICATION");
        // `setAutoCancel` removes the notification when it is tapped, and
        // `setDefaults(DEFAULT_ALL)` asks for the default sound, vibration and lights.
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(text)
                .setGroup("NUSKA")
                .setContentIntent(resultIntent);

        // The `image` value is a relative path that is appended to a fixed base address before
        // loading.
        String imagePath = remoteMessage.getData().get("image");

        // Nothing is posted while `applicationInForeground` reports the app in front, or when the
        // notification service is unavailable.
        if (notificationManager != null && !applicationInForeground()) {

            if (imagePath == null) {
                // Every post uses id 500, so a new notification replaces the one already shown
                // instead of adding another.
                notificationManager.notify(500, notificationBuilder.build());
            } else {
                // show notification with image
                Glide.with(this)
                        .asBitmap()
                        .load("https://media.example/" + imagePath)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The loaded bitmap is shown as an expanded big-picture style
                                // before posting.
                                notificationBuilder.setStyle(
                                        new NotificationCompat.BigPictureStyle().bigPicture(resource)
                                );
                                notificationManager.notify(500, notificationBuilder.build());
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // An image that cannot be loaded still leaves the notification,
                                // posted without the picture.
                                notificationManager.notify(500, notificationBuilder.build());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // A cleared load also posts the notification, with whatever style
                                // the builder holds at that point.
                                notificationManager.notify(500, notificationBuilder.build());
                            }
                        });
            }
        }
    }

    /**
     * Inspects only the first entry of the running-process list. It returns true only when that
     * entry's name equals this package's name and its importance is `IMPORTANCE_FOREGROUND`.
     */
    private boolean applicationInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            boolean isActivityFound = false;

            // If another process is listed first, the result is false even when this app is
            // running.
            if (appProcesses.get(0).processName.equalsIgnoreCase(getPackageName())) {
                if (appProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActivityFound = true;
                }
            }

            return isActivityFound;
        } else {
            return false;
        }

    }


    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token");
        // Each refreshed token is passed to `UserManager` using the application context, which
        // outlives this service.
        UserManager.storeToken(getApplicationContext(), token);
    }
}
