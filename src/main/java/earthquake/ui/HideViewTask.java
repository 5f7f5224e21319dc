package earthquake.ui;

import android.view.View;

/**
 * Posted by NearMeFragment when a hide animation ends: 0 removes the jump-to-end button, 1 the
 * jump-to-top button, any other value the new-quake button, whose latch it then clears.
 */
public final class HideViewTask implements Runnable {

    public final NearMeFragment fragment;
    public final int kind;

    public HideViewTask(NearMeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.downButton.setVisibility(View.GONE);
                break;
            case 1:
                fragment.upButton.setVisibility(View.GONE);
                break;
            default:
                fragment.newQuakeButton.setVisibility(View.GONE);
                fragment.newButtonHidden = false;
                break;
        }
    }
}
