/*
 * Handles the language spinner on the Settings screen. Each selection writes a language code into
 * settings.language. A dialog then asks for confirmation, unless a one-shot skip is pending or the
 * index equals the stored languageIndex. The positive button gets a SettingsDialogClickListener
 * holding the preferences, the negative button one holding the spinner, and cancelling the dialog
 * goes to SpinnerCancelListener. Because settings.language is written before any confirmation, it
 * holds the pending choice even when the user backs out.
 */
package earthquake.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import me.belmenix.earthquaketracker.Settings;

public final class LanguageSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Settings settings;
    public final SharedPreferences preferences;
    public final Spinner spinner;

    public LanguageSelectionListener(Settings settings, SharedPreferences preferences, Spinner spinner) {
        this.settings = settings;
        this.preferences = preferences;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        // English is the fallback. Index 2 has no branch and keeps "en", as does any index above
        // 20.
        settings.language = "en";
        if (index == 0)
            settings.language = "ar";
        else if (index == 1)
            settings.language = "zh";
        else if (index == 3)
            settings.language = "fil";
        else if (index == 4)
            settings.language = "fr";
        else if (index == 5)
            settings.language = "de";
        else if (index == 6)
            settings.language = "hi";
        else if (index == 7)
            settings.language = "in";
        else if (index == 8)
            settings.language = "ga";
        else if (index == 9)
            settings.language = "it";
        else if (index == 10)
            settings.language = "ja";
        else if (index == 11)
            settings.language = "ko";
        else if (index == 12)
            settings.language = "fa";
        else if (index == 13)
            settings.language = "pl";
        else if (index == 14)
            settings.language = "pt";
        else if (index == 15)
            settings.language = "ru";
        else if (index == 16)
            settings.language = "es";
        else if (index == 17)
            settings.language = "sv";
        else if (index == 18)
            settings.language = "th";
        else if (index == 19)
            settings.language = "tr";
        else if (index == 20)
            settings.language = "uk";

        // skipLanguageSelection works as a one-shot skip. A selection arriving while it is
        // set only clears it and shows no dialog.
        if (settings.skipLanguageSelection) {
            settings.skipLanguageSelection = false;
        } else if (index != settings.languageIndex) {
            var dialog = new AlertDialog.Builder(settings, 2131886390).create();
            dialog.setTitle(settings.getString(2131820596));

            dialog.setMessage(settings.getString(2131820546));

            // Mode 1 goes with the preferences on the positive button and mode 2 with the spinner
            // on the negative button. What each mode does is decided inside
            // SettingsDialogClickListener.
            var confirmListener = new SettingsDialogClickListener(this, 1, preferences);
            var confirmLabel = settings.getString(2131820586);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmLabel, confirmListener);

            var cancelListener = new SettingsDialogClickListener(this, 2, spinner);
            var cancelLabel = settings.getString(2131820594);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, cancelListener);
            // Back or a tap outside cancels the dialog and puts the spinner back on languageIndex.
            // That reselection calls onItemSelected again with the stored index, so it rewrites
            // that entry's code into settings.language and opens no second dialog.
            SpinnerCancelListener dismissListener = new SpinnerCancelListener(this, spinner);
            dialog.setOnCancelListener(dismissListener);
            dialog.show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
