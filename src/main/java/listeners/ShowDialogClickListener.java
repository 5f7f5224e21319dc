package listeners;

import android.app.Dialog;
import android.view.View;

import me.belmenix.earthquaketracker.Search;

/**
 * Opens the search screen's date range picker. The range is confirmed in the Material picker,
 * whose positive button DateRangeConfirmListener hands to Search.setDateRange; the configured range dialog is
 * only kept.
 */
public final class ShowDialogClickListener implements View.OnClickListener {
    public final Search search;
    public final int kind;
    public final Dialog dialog;

    public ShowDialogClickListener(Search search, int kind, Dialog dialog) {
        this.search = search;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        search.datePicker.show(search.getSupportFragmentManager(), "date_range_picker");
    }
}
