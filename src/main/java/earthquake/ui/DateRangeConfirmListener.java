package earthquake.ui;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import me.belmenix.earthquaketracker.Search;

/**
 * Hands the range confirmed in the date range picker to the held Search.
 */
public final class DateRangeConfirmListener implements MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {

    public final Search search;

    public DateRangeConfirmListener(Search search) {
        this.search = search;
    }

    @Override
    public void onPositiveButtonClick(Pair<Long, Long> selection) {
        search.setDateRange(selection.first, selection.second);
    }
}
