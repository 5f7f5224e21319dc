/*
 * Applies a finished country lookup to the details screen on the UI thread. It stores the country
 * name and codes on the Details activity, then swaps the progress bar for the location text and
 * the flag.
 */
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
    public final String countryIso;
    public final String countryIso3;
    public final ProgressBar progressBar;
    public final TextView locationView;
    public final FlagImageView flagView;

    public LocationUiRunnable(CountryLookupTask owner, String country, String countryIso, String countryIso3, ProgressBar progressBar, TextView locationView, FlagImageView flagView) {
        this.owner = owner;
        this.country = country;
        this.countryIso = countryIso;
        this.countryIso3 = countryIso3;
        this.progressBar = progressBar;
        this.locationView = locationView;
        this.flagView = flagView;
    }

    @Override
    public final void run() {
        Details details = this.owner.details;
        // country, countryIso and countryIso3 fill the fields of the same name.
        details.country = this.country;
        details.countryIso = this.countryIso;
        details.countryIso3 = this.countryIso3;
        this.progressBar.setVisibility(View.INVISIBLE);
        this.locationView.setVisibility(View.VISIBLE);
        this.flagView.setVisibility(View.VISIBLE);
        // Text and flag are read back from details after the fields are set, so the screen shows
        // exactly what was stored; the flag is keyed on countryIso, not countryIso3.
        this.locationView.setText(details.country);
        this.flagView.setCountryCode(details.countryIso);
    }
}
