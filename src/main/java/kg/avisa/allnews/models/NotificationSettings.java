/*
 * Gson body with a single notification boolean, set in the constructor and read through
 * isNotificationEnabled.
 */
package kg.avisa.allnews.models;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {
    @SerializedName("notification")
    private boolean notification;

    public NotificationSettings(boolean notification) {
        this.notification = notification;
    }

    public boolean isNotificationEnabled() {
        return notification;
    }
}
