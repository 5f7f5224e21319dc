/*
 * Reacts to the manual-language switch in Settings: the language spinner is enabled and dimmed to
 * match, then the choice is saved. Turning it on opens the spinner automatically only the first
 * time; turning it off while the stored language differs from the system locale shows a confirm
 * dialog whose negative and cancel handlers receive the switch. The restoringManualLanguage flag
 * lets Settings set the switch without saving or showing dialogs.
 */
package earthquake.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;


import androidx.appcompat.app.AlertDialog;

import me.belmenix.earthquaketracker.Settings;

public final class LanguageToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;
    public final Spinner spinner;
    public final SharedPreferences prefs;
    public final Switch switchView;

    public LanguageToggleListener(Settings settings, Spinner spinner, SharedPreferences prefs, Switch switchView) {
        this.settings = settings;
        this.spinner = spinner;
        this.prefs = prefs;
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Settings settings = this.settings;
        // Throws NullPointerException at once if settings is null.
        settings.getClass();
        Spinner spinner = this.spinner;
        // The spinner is enabled and faded on every change, including restores, so its look always
        // follows the switch: full opacity on, half opacity off.
        spinner.setEnabled(isChecked);
        if (isChecked) {
            spinner.setAlpha(1.0f);
        } else {
            spinner.setAlpha(0.5f);
        }

        // When restoringManualLanguage is true, this change is absorbed once: the flag is reset and
        // nothing is saved.
        if (!settings.restoringManualLanguage) {
            Switch switchView = this.switchView;
            SharedPreferences prefs = this.prefs;
            if (isChecked) {
                // The flag defaults to true, so the list pops open on the first enable only;
                // writing false afterwards stops it on later enables.
                if (prefs.getBoolean("LanguageListFirstTimeShow", true)) {
                    spinner.performClick();
                    prefs.edit().putBoolean("LanguageListFirstTimeShow", false).apply();
                }
            } else if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(settings.language)) {
                AlertDialog dialog = new AlertDialog.Builder(settings, 2131886390).create();
                dialog.setTitle(settings.getString(2131820596));
                dialog.setMessage(settings.getString(2131820546));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, settings.getString(2131820586), new SettingsDialogClickListener(settings, 0, prefs));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, settings.getString(2131820594), new DialogClickListener(4, switchView));
                dialog.setOnCancelListener(new CancelListener(switchView, 1));
                dialog.show();
            }

            // Both values are saved right after show(), which does not wait for an answer, so the
            // off state is stored before the user picks a button.
            prefs.edit().putString("ManualLanguage", settings.language).apply();
            prefs.edit().putBoolean("ManualLanguageStatus", isChecked).apply();
        } else {
            settings.restoringManualLanguage = false;
        }
    }
}
