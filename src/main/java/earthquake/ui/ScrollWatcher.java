package earthquake.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of NearMeFragment and EarthquakeListFragment. A scroll that starts or stops
 * hides the new-quakes button. Each run of scrollThreshold events in one direction brings up the
 * jump button of that direction (the count lives in the owner's scrollCount, which showing or hiding
 * a jump button resets), and reaching either end of the list hides both.
 */
public final class ScrollWatcher extends RecyclerView.OnScrollListener {

    public final int scrollThreshold = 3;
    /**
     * 0 for an EarthquakeListFragment owner, 1 for a NearMeFragment owner.
     */
    public final int type;
    public final Object owner;

    public ScrollWatcher(EarthquakeListFragment fragment) {
        this.type = 0;
        this.owner = fragment;
    }

    public ScrollWatcher(NearMeFragment fragment) {
        this.type = 1;
        this.owner = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (type == 0) {
            EarthquakeListFragment fragment = (EarthquakeListFragment) owner;
            if (fragment.newQuakesButton != null && fragment.newQuakesButton.getVisibility() == View.VISIBLE) {
                fragment.hideNewQuakesButton();
            }
        } else {
            NearMeFragment fragment = (NearMeFragment) owner;
            if (fragment.newQuakeButton != null && fragment.newQuakeButton.getVisibility() == View.VISIBLE) {
                fragment.hideNewButton();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0 counts as upward.
        String direction = dy > 0 ? "goDown" : "goUp";
        boolean atEdge = !recyclerView.canScrollVertically(1) && dy > 0
                || !recyclerView.canScrollVertically(-1) && dy < 0;
        if (type == 0) {
            EarthquakeListFragment fragment = (EarthquakeListFragment) owner;
            if (!fragment.scrollDirection.equals(direction)) {
                fragment.scrollCount = 0;
                fragment.scrollDirection = direction;
            }
            if (++fragment.scrollCount >= scrollThreshold) {
                if (direction.equals("goDown")) {
                    fragment.setBottomButtonVisible(true);
                } else {
                    fragment.setTopButtonVisible(true);
                }
            }
            if (atEdge) {
                fragment.setTopButtonVisible(false);
                fragment.setBottomButtonVisible(false);
            }
        } else {
            NearMeFragment fragment = (NearMeFragment) owner;
            if (!fragment.scrollDirection.equals(direction)) {
                fragment.scrollCount = 0;
                fragment.scrollDirection = direction;
            }
            if (++fragment.scrollCount >= scrollThreshold) {
                if (direction.equals("goDown")) {
                    fragment.setDownButtonVisible(true);
                } else {
                    fragment.setUpButtonVisible(true);
                }
            }
            if (atEdge) {
                fragment.setUpButtonVisible(false);
                fragment.setDownButtonVisible(false);
            }
        }
    }
}
