package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

/**
 * Row holder for a world-list card (WorldListFragment). Its fields are not set by this constructor and stay null until
 * assigned.
 */
public final class FlagViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public TextView countryCodeView;
    public TextView magnitudeView;
    public FlagImageView flagView;
    public ProgressBar progressBar;

    public FlagViewHolder(View view)
    {
        super(view);
    }
}
