package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

/**
 * Row holder for a near-me card. The adapter fills its fields after construction: distanceText
 * is the title, locationText the place, magnitudeText the badge, timeText the date, depthText the
 * country label.
 */
public final class EarthquakeCardHolderB extends RecyclerView.ViewHolder {
    public TextView distanceText;
    public TextView locationText;
    public TextView magnitudeText;
    public TextView timeText;
    public TextView depthText;
    public FlagImageView flagView;
    public ProgressBar progressBar;

    public EarthquakeCardHolderB(View view) {
        super(view);
    }
}
