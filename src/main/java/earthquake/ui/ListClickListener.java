package earthquake.ui;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

/**
 * Click handler for EarthquakeListFragment. 0 to 3 pick the day filters 1 to 4 (a filter with no
 * quakes ignores the tap), 4 jumps to the top, 5 to the end, and any other value jumps to the top
 * and hides the new-quakes button.
 */
public final class ListClickListener implements View.OnClickListener {

    public final EarthquakeListFragment fragment;
    public final int kind;

    public ListClickListener(EarthquakeListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int[] counts = {fragment.countAll, fragment.countToday, fragment.countYesterday, fragment.countOlder};
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (counts[kind] != 0) {
                    fragment.setFilter(kind + 1, false);
                    fragment.refreshList(false, true);
                }
                break;
            case 4:
                fragment.scrollToTop();
                break;
            case 5:
                YoYo.with(Techniques.FadeIn).duration(fragment.animationSpeed * 2L).repeat(0).playOn(fragment.recyclerView);
                fragment.recyclerView.scrollToPosition(Objects.requireNonNull(fragment.recyclerView.getAdapter()).getItemCount() - 1);
                fragment.setTopButtonVisible(false);
                fragment.setBottomButtonVisible(false);
                break;
            default:
                fragment.scrollToTop();
                fragment.hideNewQuakesButton();
                break;
        }
    }
}
