/*
 * Handles six Settings switches in one class, picked by kind: 0 vibration, 1 map animation, 2
 * satellite map, 3 emergency mode, 4 background services, any other value near-me country. Kinds 1
 * to 3 skip even the preference write while Settings is restoring the switch; kinds 0, 4 and the
 * default always write and skip only their side effects. Kinds 3 and 4 restart Services after
 * saving, and kind 4 may also warn about battery optimization.
 */
package earthquake.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;


import reporting.ErrorReporter;
import util.PreferenceUtils;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;
import me.belmenix.earthquaketracker.Settings;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Settings settings;
    public final SharedPreferences prefs;

    public SettingsToggleListener(Settings settings, SharedPreferences prefs, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                Settings settings = this.settings;
                // Throws NullPointerException at once if settings is null.
                settings.getClass();
                this.prefs.edit().putBoolean("VibrationNotificationStatus", isChecked).apply();
                // A 75 ms test vibration plays only when the user turns vibration on, not while
                // the screen restores the switch.
                if (!settings.restoringVibration && isChecked) {
                    Vibrator vibrator = (Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE);
                    // From API 26 (O) the helper's one-shot vibration object is passed; older
                    // devices use the plain 75 ms overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                        return;
                    } else {
                        vibrator.vibrate(75);
                        return;
                    }
                }
                return;
            case 1:
                if (!this.settings.restoringMapAnimation) {
                    // During a restore the stored value is left untouched, since it already
                    // matches the switch.
                    PreferenceUtils.putBoolean(this.prefs, "MapAnimationStatus", isChecked);
                    return;
                }
                return;
            case 2:
                if (!this.settings.restoringSatelliteMap) {
                    PreferenceUtils.putBoolean(this.prefs, "SatelliteMapStatus", isChecked);
                    return;
                }
                return;
            case 3:
                if (!this.settings.restoringEmergencyMode) {
                    PreferenceUtils.putBoolean(this.prefs, "EmergencyModeStatus", isChecked);
                    try {
                        // Stopping and then starting restarts Services after the value is saved.
                        // Exceptions are reported and not rethrown.
                        this.settings.stopService(new Intent(this.settings, Services.class));
                        this.settings.startService(new Intent(this.settings, Services.class));
                        return;
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                Settings activity = this.settings;
                activity.getClass();
                // Saved even during a restore; only the restart below depends on the restoring
                // flag.
                this.prefs.edit().putBoolean("BackgroundServicesStatus", isChecked).apply();
                if (!activity.restoringBackgroundServices) {
                    activity.stopService(new Intent(activity, Services.class));
                    activity.startService(new Intent(activity, Services.class));
                }
                // The battery warning needs all three: the switch turned on, not restoring, and
                // BackgroundServicesStatusBatteryWarning still true, which is the default.
                if (isChecked && !activity.restoringBackgroundServices &&
                        this.prefs.getBoolean("BackgroundServicesStatusBatteryWarning", true)) {
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 23 (M) up, the dialog shows only while PowerManager reports the
                    // package is not ignoring battery optimizations; below 23 nothing is shown.
                    if (sdk >= Build.VERSION_CODES.M && !((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                            .isIgnoringBatteryOptimizations(activity.getPackageName()) && sdk >= Build.VERSION_CODES.M) {
                        AlertDialog dialog = new AlertDialog.Builder(activity, 2131886390).create();
                        dialog.setTitle(activity.getString(2131820667));
                        dialog.setMessage(activity.getString(2131820628));
                        // Positive asks for the exemption, negative only closes the dialog, and
                        // neutral turns this warning off for good.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(2131820696), new DialogClickListener(2, activity));
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(2131820675), new DismissClickListener(4));
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(2131820636), new DialogClickListener(3, prefs));
                        dialog.show();
                        return;
                    }
                    return;
                }
                return;
            default:
                this.settings.getClass();
                // Saved on every change, restores included.
                this.prefs.edit().putBoolean("ShowMyCountryInNearMeStatus", isChecked).apply();
                if (!this.settings.restoringNearMeCountry) {
                    // Only a user change sets the static Main.distanceAllFinished to true; nothing
                    // here sets it back to false.
                    Main.distanceAllFinished = true;
                    return;
                }
                return;
        }
    }
}
