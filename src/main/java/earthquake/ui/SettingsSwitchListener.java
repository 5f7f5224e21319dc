package earthquake.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import me.belmenix.earthquaketracker.Settings;

/**
 * Listens to the unit switch and asks for confirmation before the mile-system preference is
 * written. The preference is written only from the dialog's positive button.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;
    public final SharedPreferences preferences;
    public final Switch toggle;

    public SettingsSwitchListener(Settings activity, SharedPreferences prefs, Switch unitSwitch) {
        settings = activity;
        preferences = prefs;
        toggle = unitSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Nothing happens while mileSystemEnabled is set. A set veryDangerousEnabled works as a
        // one-shot skip: this change shows no dialog, and the flag is cleared for the next change.
        if (!settings.mileSystemEnabled) {
            if (!settings.veryDangerousEnabled) {
                var builder = new AlertDialog.Builder(settings, 2131886390).create();
                builder.setTitle(settings.getString(2131820875));
                builder.setMessage(settings.getString(2131820546));

                // The positive button (-1) stores isChecked. Cancelling the dialog passes the
                // toggle and isChecked to SettingsCancelListener instead.
                MileSystemConfirmListener confirmListener = new MileSystemConfirmListener(settings, preferences, isChecked);
                var buttonLabel = settings.getString(2131820586);
                builder.setButton(-1, buttonLabel, confirmListener);

                DismissClickListener cancelListener = new DismissClickListener(3);
                var cancelButtonLabel = settings.getString(2131820594);
                builder.setButton(-2, cancelButtonLabel, cancelListener);

                SettingsCancelListener dismissCancelListener = new SettingsCancelListener(settings, toggle, isChecked);
                builder.setOnCancelListener(dismissCancelListener);
                builder.show();
            } else {
                settings.veryDangerousEnabled = false;
            }
        }
    }
}
