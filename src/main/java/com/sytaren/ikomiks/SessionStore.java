package com.sytaren.ikomiks;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

/**
 * The session kept across launches in one SharedPreferences file: the device id, the logged-in
 * user's token and names, and the count of unread updates shown on the badges.
 */
public class SessionStore {

    private static final String PREFS = "ikomiks_session";
    private static final String DEVICE_ID = "device_id";
    private static final String TOKEN = "access_token";
    private static final String USER_ID = "user_id";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String BADGE = "badge_number";

    /**
     * Every key in this class lives in this one private file, so DeleteAccessToken can drop the
     * login keys and leave DEVICE_ID and BADGE in place.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the device id once (ANDROID_ID, or a random UUID where there is none); later calls
     * leave it as it is.
     */
    public static void saveDeviceID(Context context) {
        // Once an id is stored it is never replaced, even if ANDROID_ID later reads differently.
        if (prefs(context).contains(DEVICE_ID)) return;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString();
        // apply() writes to disk in the background, but getDeviceId called right after already
        // sees the new value.
        prefs(context).edit().putString(DEVICE_ID, id).apply();
    }

    public static String getDeviceId(Context context) {
        // Null until saveDeviceID has run once.
        return prefs(context).getString(DEVICE_ID, null);
    }

    public static void storeAccessToken(String token, String userId, String username, String password, Context context) {
        // All four login keys go in one edit, so they are stored together.
        prefs(context).edit()
                .putString(TOKEN, token)
                .putString(USER_ID, userId)
                .putString(USERNAME, username)
                .putString(PASSWORD, password)
                .apply();
    }

    /**
     * Null when no one is logged in.
     */
    public static String restoreAccessToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    /**
     * Forgets the logged-in user; the device id stays.
     */
    public static void DeleteAccessToken(Context context) {
        prefs(context).edit().remove(TOKEN).remove(USER_ID).remove(USERNAME).remove(PASSWORD).apply();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(USER_ID, null);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USERNAME, null);
    }

    /**
     * The push token of this app instance.
     */
    public static String getFirebaseToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static int getBadgeNumber(Context context) {
        // 0 when no count has been saved yet.
        return prefs(context).getInt(BADGE, 0);
    }

    public static void saveBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt(BADGE, number).apply();
    }

    public static void addBadgeNumber(Context context) {
        // Example: a stored 3 becomes 4; with nothing stored the result is 1.
        saveBadgeNumber(context, getBadgeNumber(context) + 1);
    }
}
