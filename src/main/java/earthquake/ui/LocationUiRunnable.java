package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haipq.android.flagkit.FlagImageView;

import me.belmenix.earthquaketracker.Details;

/**
 * Shows the looked-up country on the details screen
 */
public final class LocationUiRunnable implements Runnable {
    public final CountryLookupTask owner;
    public final String country;
    public final String code;
    public final String name;
    public final ProgressBar progressBar;
    public final TextView locationView;
    public final FlagImageView flagView;

    public LocationUiRunnable(CountryLookupTask adapter, String key, String value, String name, ProgressBar progress, TextView locationTextView, FlagImageView flagIconTextView) {
        this.owner = adapter;
        this.country = key;
        this.code = value;
        this.name = name;
        this.progressBar = progress;
        this.locationView = locationTextView;
        this.flagView = flagIconTextView;
    }

    /**
     * Runs on the UI thread. The lookup results are stored on the details screen before any view
     * shows them.
     */
    @Override
    public final void run() {
        Details details = this.owner.details;
        // country, code and name fill country, countryIso and countryIso3 in that order.
        details.country = this.country;
        details.countryIso = this.code;
        details.countryIso3 = this.name;
        // Swaps the progress bar for the location text and flag, which are read back from the
        // fields just set.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.locationView.setVisibility(View.VISIBLE);
        this.flagView.setVisibility(View.VISIBLE);
        this.locationView.setText(details.country);
        this.flagView.setCountryCode(details.countryIso);
    }
}
