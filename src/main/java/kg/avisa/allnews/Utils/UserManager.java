/*
 * Keeps identity values (access token, user id, device id, guest id) as strings in a private
 * SharedPreferences file that is separate from SettingsManager's. Each getter returns null when
 * its value is absent. logOut removes the user, device and guest ids but leaves the token in
 * place. Writes use apply(), so reads in this process see them at once.
 */
package kg.avisa.allnews.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * UserManager
 * This class is used to store the Token and User ID in the SharedPreferences.
 */
public class UserManager {

    /**
     * File name and key strings are what sit on disk; changing them leaves stored values
     * unreachable.
     */
    private static final String USER_MANAGER = "UserManager";
    private static final String KEY_ACCES_TOKEN = "tokenDevice";
    private static final String KEY_USER_ID = "user";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GUEST_ID = "guest_id";


    public static void storeToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_ACCES_TOKEN, token);
        editor.apply();
    }

    /**
     * The Integer goes through String.valueOf, so a null userId is stored as the text "null" and
     * getUserId then returns "null", not null.
     */
    public static void storeUserId(Context context, Integer userId) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USER_ID, String.valueOf(userId));
        editor.apply();
    }

    public static void storeDeviceId(Context context, String deviceId) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static void storeGuestId(Context context, String guestId) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_GUEST_ID, guestId);
        editor.apply();
    }

    public static String getTokenDevice(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_ACCES_TOKEN, null);
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_USER_ID, null);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_DEVICE_ID, null);
    }

    public static String getGuestId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_GUEST_ID, null);
    }

    /**
     * putString with null acts as remove for that key, so these getters return null afterwards;
     * KEY_ACCES_TOKEN is not touched.
     */
    public static void logOut(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USER_ID, null);
        editor.putString(KEY_DEVICE_ID, null);
        editor.putString(KEY_GUEST_ID, null);
        editor.apply();
    }
}
