package earthquake.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.haipq.android.flagkit.FlagImageView;

import java.util.TimerTask;

import reporting.ErrorReporter;

/**
 * Applies a finished country lookup to one row. kind selects the holder class: 0
 * EarthquakeViewHolder, 1 EarthquakeCardHolderB, others FlagViewHolder. task must be an
 * EarthquakeLookupTask. Both casts happen outside any try, so a mismatch throws
 * ClassCastException.
 */
public final class CountryUpdater implements Runnable {
    public final int kind;
    public final TimerTask task;
    public final int position;
    public final String country;
    public final String isoCode;
    public final String label;
    public final RecyclerView.ViewHolder holder;

    public CountryUpdater(TimerTask task, int position, String country, String isoCode, String label, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.task = task;
        this.position = position;
        this.country = country;
        this.isoCode = isoCode;
        this.label = label;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecyclerView.ViewHolder holder = this.holder;
        String label = this.label;
        String isoCode = this.isoCode;
        String country = this.country;
        int position = this.position;
        final EarthquakeLookupTask lookupTask = (EarthquakeLookupTask)this.task;
        switch (kind) {
            case 0:
                final EarthquakeViewHolder earthquakeViewHolder = (EarthquakeViewHolder)holder;
                final RecyclerView.Adapter source = lookupTask.source;
                // The item is updated before the view, inside its own outer try. The data keeps
                // the looked-up values even if the view update fails, and a position no longer in
                // items skips both.
                try {
                    ((EarthquakeAdapter)source).items.get(position).country = country;
                    ((EarthquakeAdapter)source).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)source).items.get(position).iso3 = label;
                    final View magnitudeBar = earthquakeViewHolder.magnitudeBar;
                    final FlagImageView flagImage = earthquakeViewHolder.flagImage;
                    final TextView depthText = earthquakeViewHolder.depthText;
                    try {
                        // 4 is INVISIBLE, so the bar keeps its layout space; 0 makes the text and
                        // flag VISIBLE.
                        magnitudeBar.setVisibility(4);
                        depthText.setVisibility(0);
                        flagImage.setVisibility(0);
                        // label is both stored as countryIso3 and shown in this field.
                        depthText.setText(label);
                        flagImage.setCountryCode(isoCode);
                    }catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                break;

            case 1:
                final EarthquakeCardHolderB earthquakeCardHolderB = (EarthquakeCardHolderB)holder;
                final RecyclerView.Adapter source2 = lookupTask.source;
                try {
                    ((EarthquakeAdapter)source2).items.get(position).country = country;
                    ((EarthquakeAdapter)source2).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)source2).items.get(position).iso3 = label;
                    final View magnitudeBar2 = earthquakeCardHolderB.progressBar;
                    final FlagImageView flagImage2 = earthquakeCardHolderB.flagView;
                    final TextView depthText2 = earthquakeCardHolderB.depthText;
                    try {
                        magnitudeBar2.setVisibility(4);
                        depthText2.setVisibility(0);
                        flagImage2.setVisibility(0);
                        depthText2.setText(label);
                        flagImage2.setCountryCode(isoCode);
                    }catch (Exception e2) {
                        ErrorReporter.getInstance().report(e2);
                    }
                }catch (Exception ex2) {
                    ErrorReporter.getInstance().report(ex2);
                }
                break;

            default:
                final FlagViewHolder flagViewHolder = (FlagViewHolder)holder;
                final RecyclerView.Adapter source3 = lookupTask.source;
                try {
                    ((EarthquakeAdapter)source3).items.get(position).country = country;
                    ((EarthquakeAdapter)source3).items.get(position).iso = isoCode;
                    ((EarthquakeAdapter)source3).items.get(position).iso3 = label;
                    // In this holder the same roles fall to progressBar and timeView.
                    final View progressBar = flagViewHolder.progressBar;
                    final FlagImageView flagView = flagViewHolder.flagView;
                    final TextView timeView = flagViewHolder.timeView;
                    try {
                        progressBar.setVisibility(4);
                        timeView.setVisibility(0);
                        flagView.setVisibility(0);
                        timeView.setText(label);
                        flagView.setCountryCode(isoCode);
                    }catch (Exception e3) {
                        ErrorReporter.getInstance().report(e3);
                    }
                }catch (Exception ex3) {
                    ErrorReporter.getInstance().report(ex3);
                }
                break;
        }
    }

}
