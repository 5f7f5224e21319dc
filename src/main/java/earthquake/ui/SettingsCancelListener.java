package earthquake.ui;

import android.content.DialogInterface;
import android.widget.Switch;

import me.belmenix.earthquaketracker.Settings;

/**
 * Restores the switch state when the settings dialog is cancelled
 */
public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    public final Settings settings;
    public final Switch toggle;
    /**
     * The state the switch was given when the dialog opened.
     */
    public final boolean isChecked;

    public SettingsCancelListener(Settings settings, Switch toggle, boolean isChecked) {
        this.settings = settings; // Save reference to host Activity
        this.toggle = toggle;
        this.isChecked = isChecked;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The flag is set before setChecked, so any listener fired by setChecked already sees it
        // as true.
        this.settings.skipMileDialog = true;
        // Cancelling flips the switch back to the opposite of that state.
        this.toggle.setChecked(!this.isChecked);
    }
}
