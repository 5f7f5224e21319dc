/*
 * Holds the views of one search result card for RecyclerView reuse. Its fields start null and must
 * be assigned by the code that builds the holder.
 */
package earthquake.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haipq.android.flagkit.FlagImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder for a Search result card.
 */
public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public FlagImageView flagView;
    public TextView subtitleView;
    public TextView countryCodeView;
    public TextView magnitudeView;
    public TextView timeView;
    public TextView titleView;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
    }
}
