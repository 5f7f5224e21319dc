/*
 * Copies the activated Firebase Remote Config values into the activity's SharedPreferences when
 * the config task completes. Each remote key is written under a preference key of the same name,
 * in the type the reading side expects: the ad timer and counter values are narrowed from long to
 * int, forceUpdateVersion from double to float, and the repeat intervals stay long. Every put goes
 * into one editor and is applied at the end, so this callback never leaves part of the set
 * written.
 */
package listeners;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import me.belmenix.earthquaketracker.Main;

/**
 * Once the remote config is fetched and activated, stores its values under the preference keys
 * that Splash copies into QuakeUtils, so they apply from the next start. A failed fetch stores
 * nothing.
 */
public final class ConfigListener implements OnCompleteListener<Boolean> {
    public final Main activity;
    public final FirebaseRemoteConfig remoteConfig;

    public ConfigListener(Main activity, FirebaseRemoteConfig remoteConfig) {
        this.activity = activity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // A failed task writes nothing, so the values from an earlier fetch stay for Splash to
        // read.
        if (!task.isSuccessful()) {
            return;
        }
        FirebaseRemoteConfig config = this.remoteConfig;
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        // The int cast keeps only the low 32 bits. A value such as 3 is stored unchanged, but a
        // remote value outside int range would be stored wrapped.
        editor.putInt("admobTimerHour", (int) config.getLong("admobTimerHour"));
        editor.putInt("admobTimerMinute", (int) config.getLong("admobTimerMinute"));
        editor.putBoolean("admobStatusBanner", config.getBoolean("admobStatusBanner"));
        editor.putBoolean("admobStatusInterstitial", config.getBoolean("admobStatusInterstitial"));
        editor.putInt("admobCounterInterstitial", (int) config.getLong("admobCounterInterstitial"));
        editor.putString("admobIDBanner", config.getString("admobIDBanner"));
        editor.putString("admobIDInterstitial", config.getString("admobIDInterstitial"));
        editor.putBoolean("eugsStatus", config.getBoolean("eugsStatus"));
        editor.putBoolean("irgsStatus", config.getBoolean("irgsStatus"));
        editor.putBoolean("usgsStatus", config.getBoolean("usgsStatus"));
        editor.putString("developerMail", config.getString("developerMail"));
        editor.putBoolean("forceUpdate", config.getBoolean("forceUpdate"));
        // The float cast can lose precision from the remote double. 2.5 is stored exactly, while
        // 2.51 is stored as the nearest float.
        editor.putFloat("forceUpdateVersion", (float) config.getDouble("forceUpdateVersion"));
        editor.putString("appStoreLink", config.getString("appStoreLink"));
        editor.putString("otherAppsURL", config.getString("otherAppsURL"));
        // These three stay long, so they must be read back with getLong. SharedPreferences throws
        // ClassCastException when a long is read as an int.
        editor.putLong("emergencyModeRepeatSecs", config.getLong("emergencyModeRepeatSecs"));
        editor.putLong("autoUpdateRepeatMins", config.getLong("autoUpdateRepeatMins"));
        editor.putLong("autoUpdateStepsMins", config.getLong("autoUpdateStepsMins"));
        editor.putBoolean("donation", config.getBoolean("donation"));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getters called later in this process see the new values.
        editor.apply();
    }
}
