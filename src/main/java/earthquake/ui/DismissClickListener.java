package earthquake.ui;

import android.content.DialogInterface;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import me.belmenix.earthquaketracker.Details;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Search;
import me.belmenix.earthquaketracker.Settings;

/**
 * Dialog button handler that only dismisses the dialog
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int id;

    public DismissClickListener(int i) {
        this.id = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whatever the id, including unknown ones, the outcome is the same: the dialog is
        // cancelled.
        switch(this.id) {
            case 0:
                ArrayList results = Details.openInstances;
                break;
            case 1:
                ConstraintLayout filter = Main.filterPanelOne;
                break;
            case 2:
                int searchId = Search.ZERO_VALUE;
                break;
            case 3:
                int settingsEnabled = Settings.DEFAULT_INDEX;
                break;
            default:
                int settingsDisabled = Settings.DEFAULT_INDEX;
        }
        // Runs for every id, so the button always closes the dialog.
        dialog.cancel();
    }
}
