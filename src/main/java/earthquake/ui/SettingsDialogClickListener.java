/*
 * Handles the buttons of the language dialogs on the settings screen. Type picks whether to return
 * to the automatic language, save the selected one, or undo the spinner change.
 */
package earthquake.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Spinner;

import me.belmenix.earthquaketracker.Settings;

/**
 * Delegate settings dialog callbacks
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 expects Settings and SharedPreferences. 1 expects LanguageSelectionListener and
     * SharedPreferences. Otherwise it expects LanguageSelectionListener and Spinner.
     */
    public final int type;
    public final Object owner;
    public final Object extra;

    /**
     * Argument order is owner, type, extra; owner and extra must have the runtime types listed for
     * type, or onClick throws ClassCastException.
     */
    public SettingsDialogClickListener(Object owner, int type, Object extra) {
        this.type = type;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                {
                    // Switch back to the automatic language
                    Settings settings = (Settings) owner;
                    SharedPreferences preferences = (SharedPreferences) extra;
                    // The flag is stored before applyLanguage because apply() updates the
                    // in-memory preferences at once, so a reload that reads preferences sees the
                    // new value.
                    preferences.edit().putBoolean("ManualLanguageStatus", false).apply();
                    settings.applyLanguage();
                    return;
                }
            case 1:
                {
                    // Store the chosen language
                    LanguageSelectionListener listener = (LanguageSelectionListener) owner;
                    SharedPreferences preferences = (SharedPreferences) extra;
                    SharedPreferences.Editor editor = preferences.edit();
                    Settings settings = listener.settings;
                    // Saves the host's current language field, not anything taken from the dialog
                    // or from which.
                    editor.putString("ManualLanguage", settings.language).apply();
                    settings.applyLanguage();
                    return;
                }
            default:
                {
                    // Restore the previous spinner selection
                    LanguageSelectionListener listener = (LanguageSelectionListener) owner;
                    ((Spinner) extra).setSelection(listener.settings.languageIndex);
                    dialog.cancel();
                    return;
                }
        }
    }
}
