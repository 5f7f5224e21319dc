/*
 * Runs once a country lookup finishes, writing the country name and both codes into the adapter
 * item at position and then showing that code and flag in the row's views. The task supplies the
 * adapter through its source field, while the holder supplies the views, so the item data and the
 * row's views can come from different objects. Each branch nests two try blocks: the outer one
 * covers the item writes and the inner one the view changes, and both pass any exception to
 * ErrorReporter instead of rethrowing it. The three branches differ only in which holder class
 * they cast to and which of its fields they use.
 */
package earthquake.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.haipq.android.flagkit.FlagImageView;

import java.util.TimerTask;

import reporting.ErrorReporter;

/**
 * Applies a finished country lookup to one row. kind selects the holder class: 0
 * EarthquakeViewHolder, 1 NearMeViewHolder, others FlagViewHolder. task must be an
 * EarthquakeLookupTask. Both casts happen outside any try, so a mismatch throws
 * ClassCastException.
 */
public final class CountryUpdater implements Runnable {
    /**
     * Picks the holder class in run; the same value is used for every row of one holder type.
     */
    public final int kind;
    /**
     * Kept as a plain TimerTask and cast only in run, so a wrong task type surfaces when this
     * runs, not when it is built.
     */
    public final TimerTask task;
    /**
     * Index into the adapter's items, captured when this object is built and read again when it
     * runs; if the list changes in between, a different item gets the data, or get throws and the
     * error is reported.
     */
    public final int position;
    public final String country;
    public final String isoCode;
    public final String iso3;
    public final RecyclerView.ViewHolder holder;

    /**
     * Only stores its arguments, checking none of them.
     */
    public CountryUpdater(TimerTask task, int position, String country, String isoCode, String iso3, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.task = task;
        this.position = position;
        this.country = country;
        this.isoCode = isoCode;
        this.iso3 = iso3;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecyclerView.ViewHolder holder = this.holder;
        String iso3 = this.iso3;
        String isoCode = this.isoCode;
        String country = this.country;
        int position = this.position;
        // The adapter to update is taken from the task's source, not from the holder.
        final EarthquakeLookupTask lookupTask = (EarthquakeLookupTask)this.task;
        switch (kind) {
            case 0:
                final EarthquakeViewHolder earthquakeViewHolder = (EarthquakeViewHolder)holder;
                // Cast to EarthquakeAdapter happens inside the try below, so an adapter of another
                // type is reported instead of thrown.
                final RecyclerView.Adapter adapter = lookupTask.source;
                // If position is out of range, the first get throws, the views are left untouched
                // and the row keeps showing its progress bar.
                try {
                    ((EarthquakeAdapter)adapter).items.get(position).country = country;
                    ((EarthquakeAdapter)adapter).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)adapter).items.get(position).iso3 = iso3;
                    final View progressBar = earthquakeViewHolder.progressBar;
                    final FlagImageView flagImage = earthquakeViewHolder.flagImage;
                    final TextView countryCodeText = earthquakeViewHolder.countryCodeText;
                    // Failures here are reported after the item already holds the new values, so
                    // the data can be updated while the row still shows the old views.
                    try {
                        // INVISIBLE keeps the bar's layout space while the text and flag show in
                        // its place.
                        progressBar.setVisibility(View.INVISIBLE);
                        countryCodeText.setVisibility(View.VISIBLE);
                        flagImage.setVisibility(View.VISIBLE);
                        // iso3 is both stored on the item and shown in this field.
                        countryCodeText.setText(iso3);
                        // The flag is chosen from isoCode while the text shows iso3, so both codes
                        // must belong to the same country for the row to match.
                        flagImage.setCountryCode(isoCode);
                    }catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;

            case 1:
                final NearMeViewHolder nearMeViewHolder = (NearMeViewHolder)holder;
                final RecyclerView.Adapter cardAdapter = lookupTask.source;
                try {
                    ((EarthquakeAdapter)cardAdapter).items.get(position).country = country;
                    ((EarthquakeAdapter)cardAdapter).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)cardAdapter).items.get(position).iso3 = iso3;
                    final View progressBar = nearMeViewHolder.progressBar;
                    final FlagImageView flagImage = nearMeViewHolder.flagView;
                    final TextView countryCodeText = nearMeViewHolder.countryCodeText;
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        countryCodeText.setVisibility(View.VISIBLE);
                        flagImage.setVisibility(View.VISIBLE);
                        countryCodeText.setText(iso3);
                        flagImage.setCountryCode(isoCode);
                    }catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;

            default:
                final FlagViewHolder flagViewHolder = (FlagViewHolder)holder;
                final RecyclerView.Adapter flagAdapter = lookupTask.source;
                try {
                    ((EarthquakeAdapter)flagAdapter).items.get(position).country = country;
                    ((EarthquakeAdapter)flagAdapter).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)flagAdapter).items.get(position).iso3 = iso3;
                    // In this holder the same roles fall to progressBar and countryCodeView.
                    final View progressBar = flagViewHolder.progressBar;
                    final FlagImageView flagView = flagViewHolder.flagView;
                    final TextView countryCodeView = flagViewHolder.countryCodeView;
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        countryCodeView.setVisibility(View.VISIBLE);
                        flagView.setVisibility(View.VISIBLE);
                        countryCodeView.setText(iso3);
                        flagView.setCountryCode(isoCode);
                    }catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;
        }
    }

}
