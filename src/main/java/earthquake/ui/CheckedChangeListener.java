package earthquake.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import me.belmenix.earthquaketracker.Settings;

import util.PreferenceUtils;

/**
 * Stores the notification switches
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 to 3 store a notification switch in the SharedPreferences owner.
     */
    public final int kind;
    public final Object owner;

    public CheckedChangeListener(int type, Object client) {
        this.kind = type;
        this.owner = client;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(this.kind) {
            case 0:
                int index0 = Settings.DEFAULT_INDEX;
                // Each key holds exactly the new checked state.
                PreferenceUtils.putBoolean((SharedPreferences) this.owner, "ShowMyCountryNotificationStatus", isChecked);
                break;
            case 1:
                int index1 = Settings.DEFAULT_INDEX;
                PreferenceUtils.putBoolean((SharedPreferences) this.owner, "NearMeNotificationStatus", isChecked);
                break;
            case 2:
                int index2 = Settings.DEFAULT_INDEX;
                PreferenceUtils.putBoolean((SharedPreferences) this.owner, "VeryDangerousNotificationStatus", isChecked);
                break;
            case 3:
                int index3 = Settings.DEFAULT_INDEX;
                PreferenceUtils.putBoolean((SharedPreferences) this.owner, "SoundNotificationStatus", isChecked);
                break;
        }
    }
}
