/*
 * On each selection, maps the spinner position to a data-retention period and stores it under
 * DataKeepingDays. Positions 0 to 4 give 7, 15, 30, 60 and 90 days, and any other position stores
 * 0.
 */
package earthquake.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

public final class DataKeepingSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SharedPreferences prefs;

    public DataKeepingSpinnerListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int days = 0;
        if (position == 0) {
            days = 7;
        } else if (position == 1) {
            days = 15;
        } else if (position == 2) {
            days = 30;
        } else if (position == 3) {
            days = 60;
        } else if (position == 4) {
            days = 90;
        }

        // apply makes the new value visible to readers in this process at once and writes it to
        // disk in the background.
        prefs
                .edit()
                .putInt("DataKeepingDays", days)
                .apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
