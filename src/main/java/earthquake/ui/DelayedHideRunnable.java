package earthquake.ui;

import android.view.View;

/**
 * Posted by EarthquakeListFragment when a hide animation ends: 0 removes the jump-to-end button,
 * 1 the jump-to-top button, any other value the new-quakes button, whose latch it then clears.
 */
public final class DelayedHideRunnable implements Runnable {

    public final EarthquakeListFragment fragment;
    public final int kind;

    public DelayedHideRunnable(EarthquakeListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.scrollBottomButton.setVisibility(View.GONE);
                break;
            case 1:
                fragment.scrollTopButton.setVisibility(View.GONE);
                break;
            default:
                fragment.newQuakesButton.setVisibility(View.GONE);
                fragment.newQuakesHidden = false;
                break;
        }
    }
}
