package earthquake.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

import me.belmenix.earthquaketracker.Search;

public final class SearchScrollListener
extends RecyclerView.OnScrollListener {
    public final Search search;

    public SearchScrollListener(Search search) {
        this.search = search;
    }

    /**
     * Any state change while scrollUpButton is VISIBLE calls hideScrollUpButton.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (search.scrollUpButton != null && search.scrollUpButton.getVisibility() == View.VISIBLE) {
            search.hideScrollUpButton();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        boolean canScrollUp = recyclerView.canScrollVertically(-1);
        tip: {
            // At the top with the tip GONE, the tip comes back with a 250 ms fade.
            if (!canScrollUp && search.tipLayout.getVisibility() == View.GONE) {
                search.tipLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).duration(250L).repeat(0).playOn(search.tipLayout);
            } else {
                if (dy == 0) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    Objects.requireNonNull(adapter);
                    // the tip stays while the list has items and no vertical scroll happened
                    if (adapter.getItemCount() > 0) {
                        break tip;
                    }
                }
                if (search.tipLayout.getVisibility() == View.VISIBLE) {
                    search.tipLayout.setVisibility(View.GONE);
                }
            }
        }
        // A dy of 0 counts as "goUp". A direction change restarts the count, so with a
        // scrollThreshold of 200 the 200th consecutive downward callback shows the up button.
        String direction = dy > 0 ? "goDown" : "goUp";
        if (!search.scrollDirection.equals(direction)) {
            search.scrollCount = 0;
            search.scrollDirection = direction;
        }
        if (++search.scrollCount >= search.scrollThreshold) {
            if (direction.equals("goDown")) {
                search.setUpButtonVisible(true);
            } else {
                search.setDownButtonVisible(true);
            }
        }
        // This runs after the counter so that at either end both buttons are hidden, even if the
        // counter just showed one.
        if (!recyclerView.canScrollVertically(1) && dy > 0 || !recyclerView.canScrollVertically(-1) && dy < 0) {
            search.setDownButtonVisible(false);
            search.setUpButtonVisible(false);
        }
    }
}
