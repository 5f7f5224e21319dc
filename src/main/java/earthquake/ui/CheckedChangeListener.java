package earthquake.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import me.belmenix.earthquaketracker.Settings;

import util.PreferenceUtils;

/**
 * Stores notification switches or forwards chip check changes
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 to 3 store a notification switch in the SharedPreferences owner. Any other value expects a
     * Chip owner.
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
                PreferenceUtils.saveBoolean((SharedPreferences) this.owner, "ShowMyCountryNotificationStatus", isChecked);
                break;
            case 1:
                int index1 = Settings.DEFAULT_INDEX;
                PreferenceUtils.saveBoolean((SharedPreferences) this.owner, "NearMeNotificationStatus", isChecked);
                break;
            case 2:
                int index2 = Settings.DEFAULT_INDEX;
                PreferenceUtils.saveBoolean((SharedPreferences) this.owner, "VeryDangerousNotificationStatus", isChecked);
                break;
            case 3:
                int index3 = Settings.DEFAULT_INDEX;
                PreferenceUtils.saveBoolean((SharedPreferences) this.owner, "SoundNotificationStatus", isChecked);
                break;
            default:
            // Forwards to the chip's own listener only when one is set. Otherwise the change is
            // ignored.
            CompoundButton.OnCheckedChangeListener listener = ((Chip)this.owner).A;
            if(listener == null) break;
            listener.onCheckedChanged(buttonView, isChecked);
            break;
        }
    }
}
