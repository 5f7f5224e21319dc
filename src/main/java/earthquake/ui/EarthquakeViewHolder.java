/*
 * Holds the views of one row in the list served by mode 0 of EarthquakeLookupTask. The constructor
 * only hands the view to RecyclerView.ViewHolder, so every public field stays null until other
 * code assigns it.
 */
package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

public final class EarthquakeViewHolder extends RecyclerView.ViewHolder {
    public FlagImageView flagImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView countryCodeText;
    public TextView timeText;
    public TextView magnitudeText;
    public ProgressBar progressBar;

    public EarthquakeViewHolder(View view) {
        super(view);
    }
}
