/*
 * Applies one outcome of a finished fetch on the UI thread, where PollTask posts it: kind 0 resets
 * the task's views, 1 refreshes the list, 2 refreshes and offers a fetch-error snackbar, 3 offers
 * a no-internet snackbar, and any other kind swaps the loading shimmer for the error layout.
 * PollTask posts kind 0 before whichever of the others it picks.
 */
package earthquake.ui;

import java.util.Objects;

import com.google.android.material.snackbar.Snackbar;

import me.belmenix.earthquaketracker.R;

public final class PollResultRunnable implements Runnable {

    public final PollTask task;
    public final int kind;

    public PollResultRunnable(PollTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                task.resetViews();
                break;
            case 1:
                if (task.kind == PollTask.KIND_DEFAULT) {
                    task.fragment.refreshList(false, false);
                } else if (task.kind == 1) {
                    task.fragment.refreshList(false, false);
                } else {
                    task.fragment.refreshList(false, false);
                }
                break;
            case 2:
                task.fragment.refreshList(false, false);
                // Skipped when getActivity() returns null, since the snackbar needs the activity's content
                // view as its parent.
                if (task.fragment.getActivity() != null) {
                    Snackbar snackbar = Snackbar.make(
                            Objects.requireNonNull(task.fragment.getActivity()).findViewById(android.R.id.content),
                            R.string.fetch_error,
                            Snackbar.LENGTH_LONG
                    );
                    // Retry uses PollRetryClickListener kind 0 here and kind 1 in the no-internet
                    // case below.
                    snackbar.setAction(
                            R.string.retry,
                            new PollRetryClickListener(task, 0));
                    snackbar.show();
                }
                break;
            case 3:
                // Unlike kind 2, this kind does not refresh the list; it only offers the retry
                // snackbar, and nothing is shown when the fragment has no activity.
                if (task.fragment.getActivity() != null) {
                    Snackbar snackbar = Snackbar.make(
                            Objects.requireNonNull(task.fragment.getActivity()).findViewById(android.R.id.content),
                            R.string.no_internet,
                            Snackbar.LENGTH_LONG
                    );
                    snackbar.setAction(
                            R.string.retry,
                            new PollRetryClickListener(task, 1));
                    snackbar.show();
                }
                break;
            default:
                task.fragment.errorLayout.setVisibility(android.view.View.VISIBLE);
                // The shimmer is hidden and its animation stopped together, so the placeholder
                // neither shows nor keeps animating once the error layout appears.
                task.fragment.shimmerLayout.setVisibility(android.view.View.GONE);
                task.fragment.shimmerLayout.stopShimmerAnimation();
                break;
        }
    }
}
