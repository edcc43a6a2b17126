/*
 * Keeps app settings in one private SharedPreferences file: first-launch time, rating response,
 * feed type, dark theme, app language, and three lists stored as JSON. Each method opens the same
 * file by name, so values written anywhere are seen by every reader. Writes use apply(), which
 * makes them visible to reads in this process at once and saves them to disk in the background.
 * Lists go through Gson and read back with a TypeToken; a missing key reads as "[]", which gives
 * an empty list.
 */
package kg.avisa.allnews.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.Source;

/**
 * SettingsManager
 * This class is used to save the basic settings of the application in the SharedPreferences.
 */
public class SettingsManager {

    private static final String TAG = "SettingsManager";

    /**
     * Values stored under KEY_FEED_TYPE; getFeedType returns TYPE_SCROLL when nothing has been
     * saved.
     */
    public static final int TYPE_FLIP = 101;
    public static final int TYPE_SCROLL = 102;

    /**
     * File name and keys are what sit on disk; renaming any of them leaves saved values
     * unreachable.
     */
    private static final String SETTINGS_MANAGER = "SettingsManager";

    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_DISABLED_SOURCES = "disabled_sources";
    private static final String KEY_FAVORITE_CATEGORIES = "favorite_categories";

    private static final String KEY_NEWS_LANGUAGES = "news_languages";

    private static final String KEY_APP_FIRST_LAUNCH = "app_first_launch";
    private static final String KEY_USER_RATE_RESPONSE = "user_rated_app";
    private static final String KEY_FEED_TYPE = "feed_type";
    private static final String KEY_DARK_THEME = "dark_theme";

    /**
     * Writes the time only once, using -1 as the "not yet stored" value: the first call saves the
     * current time and later calls find it and skip the write.
     */
    public static void storeAppLaunchDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        long firstLaunchMills = sharedPref.getLong(KEY_APP_FIRST_LAUNCH, -1);
        if (firstLaunchMills == -1) {
            editor.putLong(KEY_APP_FIRST_LAUNCH, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Returns -1 until storeAppLaunchDate has run, and again after clearAll.
     */
    public static long getAppLaunchDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getLong(KEY_APP_FIRST_LAUNCH, -1);
    }

    public static void storeUserRateResponse(Context context, String response) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USER_RATE_RESPONSE, response);
        editor.apply();
    }

    public static String getUserRateResponse(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        // Empty string means no response has been stored.
        return sharedPref.getString(KEY_USER_RATE_RESPONSE, "");
    }

    public static void storeFeedType(Context context, int feedType) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(KEY_FEED_TYPE, feedType);
        editor.apply();
    }

    public static int getFeedType(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        // Any int is stored and returned as is; nothing limits it to TYPE_FLIP or TYPE_SCROLL.
        return sharedPref.getInt(KEY_FEED_TYPE, TYPE_SCROLL);
    }

    public static void storeDarkTheme(Context context, boolean darkTheme) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_DARK_THEME, darkTheme);
        editor.apply();
    }

    public static boolean getDarkTheme(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(KEY_DARK_THEME, false);
    }

    public static void storeAppLang(Context context, String lang) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_APP_LANGUAGE, lang);
        editor.apply();
    }

    /**
     * With a context, an unset language reads as Stat.LANGUAGE_KYR; a null context returns an
     * empty string instead of that default.
     */
    public static String getAppLang(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
            return sharedPref.getString(KEY_APP_LANGUAGE, Stat.LANGUAGE_KYR);
        } else {
            return "";
        }
    }

    /**
     * Replaces the whole saved list with its JSON array. A null list is written as the JSON
     * literal null, which reads back as null rather than an empty list.
     */
    public static void storeNewsLangs(Context context, ArrayList<Language> langs) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(langs);

        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_NEWS_LANGUAGES, jsonText);
        editor.apply();
    }

    public static ArrayList<Language> getNewsLangs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        String jsonText = sharedPref.getString(KEY_NEWS_LANGUAGES, "[]");
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type; Gson builds an ArrayList for a List
        // type, which matches the declared ArrayList return.
        return gson.fromJson(jsonText, new TypeToken<List<Language>>() {
        }.getType());
    }

    public static void storeCategories(Context context, ArrayList<CategoryListItem> categories) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(categories);

        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_FAVORITE_CATEGORIES, jsonText);
        editor.apply();
    }

    public static ArrayList<CategoryListItem> getCategories(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        String jsonText = sharedPref.getString(KEY_FAVORITE_CATEGORIES, "[]");
        Gson gson = new Gson();
        // Same decoding as getNewsLangs; the default "[]" gives an empty list, never null, unless
        // null was stored.
        return gson.fromJson(jsonText, new TypeToken<List<CategoryListItem>>() {
        }.getType());
    }

    public static void storeDisabledSources(Context context, ArrayList<Source> disabledSources) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(disabledSources);

        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_DISABLED_SOURCES, jsonText);
        editor.apply();
    }

    public static ArrayList<Source> getDisabledSources(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        String jsonText = sharedPref.getString(KEY_DISABLED_SOURCES, "[]");
        Gson gson = new Gson();
        // Same decoding as getNewsLangs, with an empty list when nothing is saved.
        return gson.fromJson(jsonText, new TypeToken<List<Source>>() {
        }.getType());
    }

    /**
     * Removes every key in this file, including the first-launch time, so the next
     * storeAppLaunchDate records a new time; UserManager's separate file is not touched.
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_MANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }
}
