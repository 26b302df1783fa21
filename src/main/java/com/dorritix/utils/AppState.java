package com.dorritix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Song;
import app.ui.model.User;

/**
 * The state the screens and the player share while the app runs. The session and the settings
 * are kept in SharedPreferences by load and save.
 */
public class AppState {
    private static final String PREFS = "app_state";

    /** The server every request goes to; the base_url string unless set before load. */
    public static String baseUrl;

    public static User user = new User("", "", "");
    public static boolean isLoggedIn;
    public static boolean isMainActivityOpen;

    /** The user's text of the last search, spaces written as %20. */
    public static String searchQuery = "";

    /** The queue the player plays, the position in it, and the list it was taken from. */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static int playPosition;
    public static String currentCategory = "";
    /** Set when the queue was replaced; the player takes the new queue and clears it. */
    public static boolean queueChanged;
    /** Set on every tap: true plays each song from its url, false from its path on the device. */
    public static boolean isOnlinePlay;

    public static boolean isUpdateCheckEnabled = true;
    public static String latestVersionCode = "";
    /** Where the latest version can be had. */
    public static String updateInfo = "";

    public static boolean isNativeAdEnabled;
    public static String nativeAdType = "";
    public static String nativeAdId = "";

    /** Albums and artists read from the device once. */
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();

    public static void load(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.base_url);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        isLoggedIn = prefs.getBoolean("logged_in", false);
        user = new User(prefs.getString("user_id", ""), prefs.getString("user_name", ""),
                prefs.getString("user_email", ""));
        isUpdateCheckEnabled = prefs.getBoolean("update_check", true);
    }

    public static void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in", isLoggedIn)
                .putString("user_id", user.getId())
                .putString("user_name", user.getName())
                .putString("user_email", user.getEmail())
                .putBoolean("update_check", isUpdateCheckEnabled)
                .apply();
    }
}
