// Stand-in for Firebase Remote Config, which has no project or server here.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds the in-app defaults. With no server, a fetch brings no values, so every getter answers
 * from the defaults, or with the static default (0, false, "") for a key that has none. A default
 * that does not parse as the asked type also gives the static default.
 */
public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Succeeds with false: there is no server, so nothing new is fetched or activated. */
    public Task<Boolean> fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "stand-in: no server, fetch timeout " + settings.getFetchTimeoutInSeconds() + " s; defaults stay active");
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        if (value != null && TRUE.matcher(value).matches()) {
            return true;
        }
        if (value != null && !FALSE.matcher(value).matches()) {
            Log.w("FirebaseRemoteConfig", "No value of type 'boolean' exists for parameter key '" + key + "'.");
        }
        return false;
    }

    public long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w("FirebaseRemoteConfig", "No value of type 'long' exists for parameter key '" + key + "'.");
            return 0L;
        }
    }

    public double getDouble(String key) {
        String value = value(key);
        try {
            return value == null ? 0.0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            Log.w("FirebaseRemoteConfig", "No value of type 'double' exists for parameter key '" + key + "'.");
            return 0.0;
        }
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }
}
