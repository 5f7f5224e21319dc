/*
 * Scroll listener that keeps the world-list fragment's floating controls in step with the list
 * position. Any change of scroll state hides a visible new-quakes button. On each scroll event the
 * search button appears at the bottom and the refresh tip at the top. Consecutive events in the
 * same direction are counted in the fragment's scrollDirection and scrollCount, and the down or up
 * button is shown once the count reaches scrollThreshold.
 */
package earthquake.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

import me.belmenix.earthquaketracker.Main;

public final class ListScrollListener extends RecyclerView.OnScrollListener
{
    public final WorldListFragment fragment;

    public ListScrollListener(WorldListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        if (this.fragment.newQuakesButton != null && this.fragment.newQuakesButton.getVisibility() == View.VISIBLE)
        {
            this.fragment.hideNewQuakesButton();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        // canScrollVertically(1) is false when the list cannot move any further down, which means
        // it is at the bottom.
        boolean atBottom = !recyclerView.canScrollVertically(1);
        // The button fades up over 250 ms, only when it is GONE and search mode is off. Otherwise
        // a visible button is set GONE.
        if (atBottom && this.fragment.searchButton.getVisibility() == View.GONE && !Main.searchMode)
        {
            this.fragment.searchButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(250L).repeat(0).playOn(this.fragment.searchButton);
        } else if (this.fragment.searchButton.getVisibility() == View.VISIBLE)
        {
            this.fragment.searchButton.setVisibility(View.GONE);
        }

        boolean atTop = !recyclerView.canScrollVertically(-1);
        // At the top, a hidden refresh tip fades down over 250 ms.
        if (atTop && this.fragment.refreshTipView.getVisibility() == View.GONE)
        {
            this.fragment.refreshTipView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).duration(250L).repeat(0).playOn(this.fragment.refreshTipView);
        } else if (dy != 0 || Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() <= 0)
        {
            // A still, non-empty list keeps the button shown
            if (this.fragment.refreshTipView.getVisibility() == View.VISIBLE)
            {
                this.fragment.refreshTipView.setVisibility(View.GONE);
            }
        }

        // Count consecutive scroll events in the same direction
        String direction;
        // A dy of 0 counts as upward, so an event with no vertical movement adds to the goUp
        // count.
        if (dy > 0)
        {
            direction = "goDown";
        } else
        {
            direction = "goUp";
        }

        // A change of direction restarts the count. For example, with scrollThreshold 3, three
        // goDown events in a row show the down button, and one goUp event then resets the state to
        // goUp with a count of 1.
        if (!this.fragment.scrollDirection.equals(direction))
        {
            this.fragment.scrollCount = 0;
            this.fragment.scrollDirection = direction;
        }

        if (++this.fragment.scrollCount >= this.fragment.scrollThreshold)
        {
            if (direction.equals("goDown"))
            {
                this.fragment.setDownButtonVisible(true);
            } else
            {
                this.fragment.setUpButtonVisible(true);
            }
        }

        // && binds tighter than ||, so this means moving down at the bottom or moving up at the
        // top. Either case hides both buttons, overriding what the threshold may just have shown.
        if (!recyclerView.canScrollVertically(1) && dy > 0
                || !recyclerView.canScrollVertically(-1) && dy < 0)
        {
            this.fragment.setUpButtonVisible(false);
            this.fragment.setDownButtonVisible(false);
        }
    }
}
