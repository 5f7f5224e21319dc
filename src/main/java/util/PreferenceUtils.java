package util;

import android.content.SharedPreferences;

/** Writes one setting to the app's preferences, and joins the settings screen's links. */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Joins a prefix and a value, as the store links of the settings screen are built. */
    public static String concat(String prefix, String value) {
        return prefix + value;
    }
}
