package earthquake.runners;

import android.view.View;

import app.quake.Earthquake;
import earthquake.ui.EarthquakeAdapter;
import earthquake.ui.EarthquakeLookupTask;
import earthquake.ui.SearchResultViewHolder;
import reporting.ErrorReporter;

/**
 * Shows the country of one search row once its quake carries one: hides the progress bar and
 * shows the iso3 label and the flag, as the adapter's search branch does on bind.
 */
public final class RowUpdater implements Runnable {
    public final EarthquakeLookupTask task;
    public final int index;
    public final SearchResultViewHolder holder;

    // kind is not read; this class serves only the search rows.
    public RowUpdater(EarthquakeLookupTask task, int index, SearchResultViewHolder holder, int kind) {
        this.task = task;
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            Earthquake earthquake = ((EarthquakeAdapter) task.source).items.get(index);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.countryCodeView.setVisibility(View.VISIBLE);
            holder.flagView.setVisibility(View.VISIBLE);
            holder.countryCodeView.setText(earthquake.iso3);
            holder.flagView.setCountryCode(earthquake.iso);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
