/*
 * Positive-button handler for the distance-unit dialog. It stores the chosen mile setting under
 * MileSystemStatus, then calls settings.finishDelayed().
 */
package earthquake.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import me.belmenix.earthquaketracker.Settings;

public final class MileSystemConfirmListener implements DialogInterface.OnClickListener {
    public final Settings settings;
    public final SharedPreferences preferences;
    public final boolean mileSystemEnabled;

    public MileSystemConfirmListener(Settings activity, SharedPreferences prefs, boolean mileEnabled) {
        this.settings = activity;
        this.preferences = prefs;
        this.mileSystemEnabled = mileEnabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Has no effect beyond throwing NullPointerException if settings is null.
        settings.getClass();
        preferences
                .edit()
                .putBoolean("MileSystemStatus", mileSystemEnabled)
                .apply();
        // Called after apply, so the new value is already in memory by the time the screen
        // finishes.
        settings.finishDelayed();
    }
}
