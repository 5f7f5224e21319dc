/*
 * Click handler for the world-list fragment's buttons; the action code set at construction chooses
 * what a click does. Codes 0 to 3 switch the list filter and refresh, but only when the matching
 * count is non-zero, so this listener never selects an empty filter. Code 4 opens Search and code
 * 5 scrolls to the top through the fragment. Code 6 jumps to the last row and any higher code
 * jumps to the first row; both fade the list in and hide the up and down scroll buttons.
 */
package earthquake.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

import me.belmenix.earthquaketracker.Search;

public final class ListButtonListener implements View.OnClickListener
{
    public final int action;
    public final WorldListFragment fragment;

    public ListButtonListener(WorldListFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
            case 0:
                // Filter numbers run one above the action code (0 selects 1, up to 3 selecting 4),
                // and each is guarded by its own count field.
                if (this.fragment.countAll != 0)
                {
                    this.fragment.setFilter(1, false);
                    this.fragment.refreshList(false, true);
                }
                break;

            case 1:
                if (this.fragment.countToday != 0)
                {
                    this.fragment.setFilter(2, false);
                    this.fragment.refreshList(false, true);
                }
                break;

            case 2:
                if (this.fragment.countYesterday != 0)
                {
                    this.fragment.setFilter(3, false);
                    this.fragment.refreshList(false, true);
                }
                break;

            case 3:
                if (this.fragment.countOlder != 0)
                {
                    this.fragment.setFilter(4, false);
                    this.fragment.refreshList(false, true);
                }
                break;

            case 4:
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), Search.class));
                break;

            case 5:
                this.fragment.scrollToTop();
                break;

            case 6:
            {
                // The fade lasts twice the fragment's animationDuration; the 2L makes the
                // multiplication use long arithmetic.
                YoYo.with(Techniques.FadeIn).duration(this.fragment.animationDuration * 2L).repeat(0).playOn(this.fragment.recyclerView);
                RecyclerView recyclerView = this.fragment.recyclerView;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // A missing adapter throws here rather than later, inside getItemCount.
                Objects.requireNonNull(adapter);
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                // Both scroll buttons are hidden after the jump because the list now sits at an
                // end.
                this.fragment.setUpButtonVisible(false);
                this.fragment.setDownButtonVisible(false);
                break;
            }

            default:
                // Unlike code 6, this path checks recyclerView for null, and it hides the
                // new-quakes button even when there is no list.
                if (this.fragment.recyclerView != null)
                {
                    YoYo.with(Techniques.FadeIn).duration(this.fragment.animationDuration * 2L).repeat(0).playOn(this.fragment.recyclerView);
                    this.fragment.recyclerView.scrollToPosition(0);
                    this.fragment.setUpButtonVisible(false);
                    this.fragment.setDownButtonVisible(false);
                }
                this.fragment.hideNewQuakesButton();
                break;
        }
    }
}
