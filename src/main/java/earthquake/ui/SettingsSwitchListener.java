package earthquake.ui;

import android.content.DialogInterface;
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
        // Nothing happens while restoringMileSystem is set. A set skipMileDialog works as a
        // one-shot skip: this change shows no dialog, and the flag is cleared for the next change.
        if (!settings.restoringMileSystem) {
            if (!settings.skipMileDialog) {
                var dialog = new AlertDialog.Builder(settings, 2131886390).create();
                dialog.setTitle(settings.getString(2131820875));
                dialog.setMessage(settings.getString(2131820546));

                // The positive button stores isChecked. Cancelling the dialog passes the
                // toggle and isChecked to SettingsCancelListener instead.
                MileSystemConfirmListener confirmListener = new MileSystemConfirmListener(settings, preferences, isChecked);
                var restartButtonLabel = settings.getString(2131820586);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, restartButtonLabel, confirmListener);

                DismissClickListener dismissListener = new DismissClickListener(3);
                var cancelButtonLabel = settings.getString(2131820594);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonLabel, dismissListener);

                SettingsCancelListener cancelListener = new SettingsCancelListener(settings, toggle, isChecked);
                dialog.setOnCancelListener(cancelListener);
                dialog.show();
            } else {
                settings.skipMileDialog = false;
            }
        }
    }
}
