/*
 * UI-thread result step that FetchTimerTask posts when a fetch ends; the action code picks what
 * the user sees. Code 0 calls back into the owner's runAction and code 1 refreshes the list. Codes
 * 2 and 3 show a long snackbar with a retry action and count the attempt. Any other code replaces
 * the shimmer placeholder with the error layout.
 */
package earthquake.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import me.belmenix.earthquaketracker.R;

public final class TaskUiRunnable implements Runnable
{
    public final int action;
    public final FetchTimerTask owner;

    public TaskUiRunnable(FetchTimerTask owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                owner.runAction();
                break;

            case 1:
                // Both branches make the same call, so the owner's action does not change the
                // outcome.
                if (owner.action == 1)
                {
                    owner.fragment.refreshList(false, false);
                } else
                {
                    owner.fragment.refreshList(false, false);
                }
                break;

            case 2:
                // Code 2 refreshes before warning, so the list shows what was loaded while the
                // error is on screen.
                owner.fragment.refreshList(false, false);

                if (owner.fragment.getActivity() != null)
                {
                    // android.R.id.content is the activity's root content view, which the snackbar
                    // uses as its anchor.
                    Snackbar snackbar = Snackbar.make(Objects.requireNonNull(owner.fragment.getActivity()).findViewById(android.R.id.content), R.string.error_feed_parsing, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.button_retry, new RetryClickListener(owner, 0));
                    snackbar.show();
                }

                // retryCount grows by one for each failure. The exact == test fires
                // onRetriesExhausted once: with retryLimit 3 it fires on the third failure and not
                // again on the fourth or later.
                owner.fragment.retryCount = owner.fragment.retryCount + 1;

                if (owner.fragment.retryCount == owner.fragment.retryLimit)
                {
                    owner.fragment.onRetriesExhausted();
                }
                break;

            case 3:
                if (owner.fragment.getActivity() != null)
                {
                    Snackbar snackbar = Snackbar.make(Objects.requireNonNull(owner.fragment.getActivity()).findViewById(android.R.id.content), R.string.error_download, Snackbar.LENGTH_LONG);
                    // Listener code 1 marks this snackbar as the download-error one; the click
                    // does the same retry.
                    snackbar.setAction(R.string.button_retry, new RetryClickListener(owner, 1));
                    snackbar.show();
                }

                owner.fragment.retryCount = owner.fragment.retryCount + 1;

                if (owner.fragment.retryCount == owner.fragment.retryLimit)
                {
                    owner.fragment.onRetriesExhausted();
                }
                break;

            default:
                // With no data at all, the error layout replaces the shimmer placeholder.
                owner.fragment.errorLayout.setVisibility(View.VISIBLE);
                owner.fragment.shimmerLayout.setVisibility(View.GONE);
                owner.fragment.shimmerLayout.stopShimmerAnimation();
                break;
        }
    }
}
