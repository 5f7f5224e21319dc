package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haipq.android.flagkit.FlagImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView ViewHolder
 */
public final class EarthquakeViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * The constructor does not look up any views. Each field stays null until it is assigned after
     * construction.
     */
    public ProgressBar progressBar;
    public FlagImageView flagView;
    public TextView distanceView;
    public TextView magnitudeView;
    public TextView depthView;
    public TextView timeView;
    public TextView nameView;

    public EarthquakeViewHolder2(View itemView) {
        super(itemView);
    }
}
