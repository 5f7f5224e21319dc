/*
 * When the language dialog is cancelled, moves the spinner back to settings.languageIndex. The
 * selection event that follows goes back through LanguageSelectionListener, which finds the stored
 * index and shows no dialog.
 */
package earthquake.ui;

import android.content.DialogInterface;
import android.widget.Spinner;

public final class SpinnerCancelListener implements DialogInterface.OnCancelListener {
    public final LanguageSelectionListener owner;
    public final Spinner spinner;

    public SpinnerCancelListener(LanguageSelectionListener owner, Spinner spinner) {
        this.owner = owner;
        this.spinner = spinner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.spinner.setSelection(this.owner.settings.languageIndex);
    }
}
