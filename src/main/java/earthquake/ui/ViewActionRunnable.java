/*
 * Runnable whose action code either hides one of the world-list fragment's buttons directly or
 * re-posts a new instance to the activity's UI thread to do the hiding there; codes 0, 1 and 3
 * re-post. Code 0 leads to 4, which hides the scroll-bottom button, and 1 leads to 2, which hides
 * the scroll-top button. Code 3 leads to 5, the default, which hides the new-quakes button and
 * clears newQuakesHidden.
 */
package earthquake.ui;

import android.view.View;

import java.util.Objects;

public final class ViewActionRunnable implements Runnable
{
    public final int action;
    public final WorldListFragment fragment;

    public ViewActionRunnable(WorldListFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                // A fragment with no activity is not attached, so the hide request is dropped
                // rather than posted.
                if (this.fragment.getActivity() != null)
                {
                    Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new ViewActionRunnable(this.fragment, 4));
                }
                break;

            case 1:
                if (this.fragment.getActivity() != null)
                {
                    Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new ViewActionRunnable(this.fragment, 2));
                }
                break;

            case 2:
                this.fragment.scrollTopButton.setVisibility(View.GONE);
                break;

            case 3:
                if (this.fragment.getActivity() != null)
                {
                    Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new ViewActionRunnable(this.fragment, 5));
                }
                break;

            case 4:
                this.fragment.scrollBottomButton.setVisibility(View.GONE);
                break;

            default:
                // Any other code hides the up button and keeps newQuakesHidden in step with it.
                this.fragment.newQuakesButton.setVisibility(View.GONE);
                // The flag is cleared at the same moment the button becomes GONE.
                this.fragment.newQuakesHidden = false;
                break;
        }
    }
}
