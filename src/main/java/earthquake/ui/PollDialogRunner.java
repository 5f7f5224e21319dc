package earthquake.ui;

import java.util.Objects;

import com.google.android.material.snackbar.Snackbar;

import me.belmenix.earthquaketracker.R;

/**
 * Posted by PollTask once a fetch has ended. Kind 0 resets the views, 1 refreshes, 2 refreshes and
 * offers a retry after a fetch error, 3 offers a retry with no connection, and any other value
 * shows the error layout in place of the loading animation.
 */
public final class PollDialogRunner implements Runnable {

    public final PollTask target;
    public final int kind;

    public PollDialogRunner(PollTask target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                target.resetViews();
                break;
            case 1:
                if (target.kind == PollTask.KIND_DEFAULT) {
                    target.target.refreshList(false, false);
                } else if (target.kind == 1) {
                    target.target.refreshList(false, false);
                } else {
                    target.target.refreshList(false, false);
                }
                break;
            case 2:
                target.target.refreshList(false, false);
                // Skipped when getActivity() returns null, since the snackbar needs the activity's content
                // view as its parent.
                if (target.target.getActivity() != null) {
                    Snackbar snackbar = Snackbar.make(
                            Objects.requireNonNull(target.target.getActivity()).findViewById(android.R.id.content),
                            R.string.fetch_error,
                            Snackbar.LENGTH_LONG
                    );
                    snackbar.setAction(
                            R.string.retry,
                            new RetryClickListener2(target, 0));
                    snackbar.show();
                }
                break;
            case 3:
                if (target.target.getActivity() != null) {
                    Snackbar snackbar = Snackbar.make(
                            Objects.requireNonNull(target.target.getActivity()).findViewById(android.R.id.content),
                            R.string.no_internet,
                            Snackbar.LENGTH_LONG
                    );
                    snackbar.setAction(
                            R.string.retry,
                            new RetryClickListener2(target, 1));
                    snackbar.show();
                }
                break;
            default:
                target.target.emptyLayout.setVisibility(android.view.View.VISIBLE);
                target.target.shimmerLayout.setVisibility(android.view.View.GONE);
                target.target.shimmerLayout.stopShimmerAnimation();
                break;
        }
    }
}
