package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

/**
 * Row holder for a near-me card. The adapter fills its fields after construction: distanceText
 * is the title line and shows the distance, locationText the place, magnitudeText the badge,
 * timeText the date, countryCodeText the country label.
 */
public final class NearMeViewHolder extends RecyclerView.ViewHolder {
    public TextView distanceText;
    public TextView locationText;
    public TextView magnitudeText;
    public TextView timeText;
    public TextView countryCodeText;
    public FlagImageView flagView;
    public ProgressBar progressBar;

    public NearMeViewHolder(View view) {
        super(view);
    }
}
