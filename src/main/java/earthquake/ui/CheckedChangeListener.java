/*
 * Saves a switch's new checked state as a boolean preference as soon as it flips, with kind
 * choosing which of four keys is written. The listener keeps nothing beyond kind and prefs, so
 * each switch gets its own instance.
 */
package earthquake.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import util.PreferenceUtils;

/**
 * Stores the notification switches
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 to 3 store a notification switch in the SharedPreferences prefs.
     */
    public final int kind;
    public final Object prefs;

    public CheckedChangeListener(int kind, Object prefs) {
        this.kind = kind;
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any kind outside 0 to 3 matches no case, so the change is dropped and nothing is stored.
        switch(this.kind) {
            case 0:
                PreferenceUtils.putBoolean((SharedPreferences) this.prefs, "ShowMyCountryNotificationStatus", isChecked);
                break;
            case 1:
                PreferenceUtils.putBoolean((SharedPreferences) this.prefs, "NearMeNotificationStatus", isChecked);
                break;
            case 2:
                PreferenceUtils.putBoolean((SharedPreferences) this.prefs, "VeryDangerousNotificationStatus", isChecked);
                break;
            case 3:
                PreferenceUtils.putBoolean((SharedPreferences) this.prefs, "SoundNotificationStatus", isChecked);
                break;
        }
    }
}
